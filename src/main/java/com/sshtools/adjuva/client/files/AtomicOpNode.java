package com.sshtools.adjuva.client.files;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node which represents one {@link Op} of a group, e.g. a single file
 * copy. It is always a leaf.
 */
public class AtomicOpNode implements QueueNode {
	Op op;
	GroupOpNode parent;

	AtomicOpNode(GroupOpNode parent, Op op) {
		this.parent = parent;
		this.op = op;
	}

	public String toString() {
		return "Op " + op;
	}

	public Op getOp() {
		return op;
	}

	/**
	 * A leaf holds no ops.
	 */
	public QueueNode addOp(Op op) {
		throw new UnsupportedOperationException("An atomic op has no children.");
	}

	public Enumeration<TreeNode> children() {
		return Collections.emptyEnumeration();
	}

	public boolean getAllowsChildren() {
		return false;
	}

	public TreeNode getChildAt(int childIndex) {
		throw new ArrayIndexOutOfBoundsException(childIndex);
	}

	public int getChildCount() {
		return 0;
	}

	public int getIndex(TreeNode node) {
		return -1;
	}

	public TreeNode getParent() {
		return parent;
	}

	public boolean isLeaf() {
		return true;
	}

	public void insert(MutableTreeNode child, int index) {
		throw new UnsupportedOperationException("An atomic op has no children.");
	}

	public void remove(int index) {
		throw new UnsupportedOperationException("An atomic op has no children.");
	}

	public void remove(MutableTreeNode node) {
		throw new UnsupportedOperationException("An atomic op has no children.");
	}

	public void removeFromParent() {
		parent.remove(this);
	}

	/**
	 * The new parent must be a GroupOpNode (or null when removed).
	 */
	public void setParent(MutableTreeNode newParent) {
		this.parent = (GroupOpNode) newParent;
	}

	public void setUserObject(Object object) {
		this.op = (Op) object;
	}
}
