/*
 * Serves as the root of the transfer queue tree, keeping one group node per top-level operation.
 * reload clears the list and adds a group node for each op in the transfer service's queue. The
 * constructor calls reload, so a new root starts filled.
 */
package com.sshtools.adjuva.client.files;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class QueueRootNode implements MutableTreeNode, QueueNode {

	/**
	 * Package-visible so the model can walk the group nodes directly.
	 */
	Vector<GroupOpNode> ops = new Vector<GroupOpNode>();

	public QueueRootNode() {
		reload();
	}

	@Override
	public Op getOp() {
		return null;
	}

	@Override
	public String toString() {
		return "Queue";
	}

	@Override
	public Enumeration<GroupOpNode> children() {
		return ops.elements();
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return ops.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return ops.size();
	}

	@Override
	public int getIndex(TreeNode node) {
		return ops.indexOf(node);
	}

	@Override
	public TreeNode getParent() {
		return null;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public GroupOpNode addOp(Op op) {
		GroupOpNode opNode = new GroupOpNode(op, this);
		ops.add(opNode);
		return opNode;
	}

	@Override
	public void insert(MutableTreeNode child, int index) {
		// The cast means only GroupOpNode children can be inserted; any other node type throws
		// ClassCastException.
		ops.insertElementAt((GroupOpNode) child, index);
	}

	@Override
	public void remove(int index) {
		ops.remove(index);
	}

	@Override
	public void remove(MutableTreeNode node) {
		ops.remove(node);
	}

	/**
	 * The root has no parent, so this and the two methods below do nothing.
	 */
	@Override
	public void removeFromParent() {
	}

	@Override
	public void setParent(MutableTreeNode newParent) {
	}

	@Override
	public void setUserObject(Object object) {
	}

	public void reload() {
		ops.clear();
		for (Op op : TransferServiceImpl.getInstance().getQueue()) {
			addOp(op);
		}
	}

}
