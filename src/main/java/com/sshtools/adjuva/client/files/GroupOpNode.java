/*
 * Tree node for a grouping Op in the transfer queue: its children are AtomicOpNode wrappers, one
 * per child op. Construction calls reload, which rebuilds the child list from op.getChildren()
 * while holding that collection's lock. addOp appends a single child node and records it in a
 * lookup map so getChild can find the node for an op later. The parent is always a QueueRootNode.
 */
package com.sshtools.adjuva.client.files;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node which represents an {@link Op} that groups other file
 * transfer related operations.
 */
public class GroupOpNode implements QueueNode {
	Op op;
	Vector<AtomicOpNode> tasks;
	QueueRootNode parent;
	/**
	 * Only addOp fills this map; nodes created by reload are not in it, so getChild returns null
	 * for them.
	 */
	Map<Op, AtomicOpNode> taskMap = new HashMap<Op, AtomicOpNode>();
	GroupOpNode(Op op, QueueRootNode parent) {
		this.op = op;
		this.parent = parent;
		// The child list is built straight away, so a freshly created node already mirrors the
		// op's current children.
		reload();
	}

	public String toString() {
		return "Op " + op;
	}

	public void reload() {
		// Replaces the list rather than clearing it, so an Enumeration taken earlier from
		// children() keeps walking the old list.
		tasks = new Vector<AtomicOpNode>();
		Collection<Op> children = op.getChildren();
		if(children!=null) {
			// Locks the op's child collection while copying it, so another thread that changes the
			// collection under the same lock cannot cause a ConcurrentModificationException here.
			synchronized (children) {
				for (Iterator<Op> i = children.iterator(); i.hasNext();) {
					Op t = i.next();
					tasks.add(new AtomicOpNode(this, t));
				}
			}	
		}
	}

	public Op getOp() {
		return op;
	}

	public Enumeration<AtomicOpNode> children() {
		return tasks.elements();
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public TreeNode getChildAt(int childIndex) {
		synchronized (tasks) {
			// An index past the end gives null instead of an exception; a negative index still
			// throws.
			if (childIndex >= tasks.size())
				return null;
			return tasks.get(childIndex);
		}
	}

	public int getChildCount() {
		return tasks.size();
	}

	public int getIndex(TreeNode node) {
		return tasks.indexOf(node);
	}

	public TreeNode getParent() {
		return parent;
	}

	public boolean isLeaf() {
		return false;
	}

	public QueueNode addOp(Op op) {
		AtomicOpNode taskNode = new AtomicOpNode(this, op);
		tasks.add(taskNode);
		taskMap.put(op, taskNode);
		return taskNode;
	}

	public void insert(MutableTreeNode child, int index) {
		// Only AtomicOpNode children are accepted; any other MutableTreeNode fails the cast with
		// ClassCastException.
		tasks.insertElementAt((AtomicOpNode) child, index);
		child.setParent(this);
	}

	public void remove(int index) {
		AtomicOpNode node = tasks.remove(index);
		// Detaches the removed child so it no longer points back at this group. The lookup map is
		// left as it was.
		node.setParent(null);
	}

	public void remove(MutableTreeNode node) {
		int idx = getIndex(node);
		if (idx != -1)
			remove(idx);

	}

	public void removeFromParent() {
		parent.remove(this);
	}

	public void setParent(MutableTreeNode newParent) {
		// The new parent must be a QueueRootNode or null, or the cast throws ClassCastException.
		this.parent = (QueueRootNode) newParent;
	}

	public void setUserObject(Object object) {
		this.op = (Op) object;
	}

	public AtomicOpNode getChild(Op op) {
		return taskMap.get(op);
	}

}
