/*
 * Backs a tree table of transfer operations, with a root holding group nodes and each group
 * holding nodes for its sub-operations, shown in source, target, remaining-time and progress
 * columns. The model builds its tree from the transfer service's queue, then listens to that
 * service and turns each event into an insert, remove or change event on the tree. opMap links
 * every Op to its node, so each event can find the node to update. Event handlers run on the Swing
 * event thread. Initialising and progress events don't block the caller; the others wait until the
 * tree is updated.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.ui.swing.treetable.AbstractTreeTableModel;
import com.sshtools.ui.swing.treetable.TreeTableModel;

import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;

/**
 * The model for a tree table component that shows the file transfer queue,
 * i.e. currently running (and queued) file transfers and their progress.
 */
class QueueModel extends AbstractTreeTableModel implements TransferListener {

	static final Log log = LogFactory.getLog(QueueModel.class);

	// Names of the columns.
	protected static String[] cNames = { "Source", "Target", "Remaining", "Progress" };

	// Types of the columns.
	protected static Class[] cTypes = { TreeTableModel.class, String.class, String.class, Progress.class };

	/**
	 * Finds the tree node for an op named in an event. Entries are added for the queue the model
	 * starts with, in opAdded and in opStarted, and removed in opRemoved.
	 */
	private HashMap<Op, QueueNode> opMap = new HashMap<Op, QueueNode>();

	/**
	 * Create a new model
	 */
	public QueueModel() {
		// The root is filled from the current queue and its nodes are entered in opMap, then this
		// model registers for events. cleanUp unregisters it.
		super(new QueueRootNode());
		// The root's constructor has already loaded the queue, so this walks its group nodes and
		// each one's tasks to seed opMap.
		for (GroupOpNode groupNode : ((QueueRootNode) getRoot()).ops) {
			opMap.put(groupNode.getOp(), groupNode);
			for (AtomicOpNode atomicOpNode : groupNode.tasks) {
				opMap.put(atomicOpNode.getOp(), atomicOpNode);
			}
		}
		// Listen for transfer events
		TransferServiceImpl.getInstance().addListener(this);
	}

	public int getChildCount(Object node) {
		return ((TreeNode) node).getChildCount();
	}

	public Object getChild(Object node, int i) {
		return ((TreeNode) node).getChildAt(i);
	}

	public boolean isLeaf(Object node) {
		return ((TreeNode) node).isLeaf();
	}

	public int getColumnCount() {
		return cNames.length;
	}

	public String getColumnName(int column) {
		return cNames[column];
	}

	public Class getColumnClass(int column) {
		return cTypes[column];
	}

	public Object getValueAt(Object node, int column) {
		// The root is also a QueueNode, with a null op, so its row shows "No source" and "No
		// target"; other node types show toString in every column.
		if (node instanceof QueueNode) {
			QueueNode n = (QueueNode) node;
			Op op = n.getOp();
			// A SecurityException from any column is ignored and the cell falls through to null,
			// as does any column index past 3.
			try {
				switch (column) {
				case 0:
					return op == null || op.getSource() == null ? "No source" :  op.getSource().toString();
				case 1:
					return op == null || op.getTarget() == null ? "No target" : op.getTarget().toString();
				case 2:
					return TransferServiceImpl.createRemainingTimeForOp(op);
				case 3:
					return TransferServiceImpl.createProgressForOp(op);
				}
			}
			catch(SecurityException se) {
			}
		} else {
			return node.toString();
		}
		return null;
	}

	public int getIndexOfChild(Object parent, Object child) {
		return ((TreeNode) parent).getIndex((TreeNode) child);
	}

	/**
	 * Undoes the constructor's registration with the transfer service.
	 */
	public void cleanUp() {
		TransferServiceImpl.getInstance().removeListener(this);
	}

	/**
	 * Runs r at once on the event thread; from any other thread it queues r there and returns
	 * without waiting.
	 */
	void maybeInvokeLater(Runnable r) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(r);
		} else {
			r.run();
		}

	}

	/**
	 * Unlike maybeInvokeLater, a caller off the event thread is blocked until r has run; an
	 * exception there, including one thrown by r, is only logged.
	 */
	void maybeInvokeAndWait(Runnable r) {
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(r);
			}
			catch(Exception e) {
				log.error("Failed to add operation.", e);
			}
		} else {
			r.run();
		}

	}

	/**
	 * Adds a node for the op under its parent op's node, or under the root when it has no parent.
	 * The parent op must already be in opMap.
	 */
	public void opAdded(final Op op) {
		maybeInvokeAndWait(new Runnable() {
			public void run() {
				log.info("Operation added. " + op.getSource().getDescription() + " -> " + op.getTarget() + " ["
						+ op.hashCode() + "]");

				Op parentOp = op.getParent();
				QueueNode parentNode = parentOp == null ? (QueueNode) getRoot()
						: opMap.get(parentOp);
				QueueNode opNode = parentNode.addOp(op);
				opMap.put(op, opNode);
				int idx = parentNode.getIndex(opNode);
				log.debug("Index of new node is " + idx);
				fireTreeNodesInserted(this, getPathToRoot(parentNode), new int[] { idx }, new Object[] { opNode });
			}
		});
	}

	public void opRemoved(final Op op) {
		maybeInvokeAndWait(new Runnable() {
			public void run() {
				log.info("Operation removed. " + op.getSource().getDescription() + " -> " + op.getTarget() + " ["
						+ op.hashCode() + "]");

				Op parentOp = op.getParent();
				QueueNode opNode = opMap.remove(op);
				QueueNode parentNode = parentOp == null ? (QueueNode) getRoot()
						: opMap.get(parentOp);
				// The index is read before the node is removed, because afterwards it can no
				// longer be found.
				int idx = parentNode.getIndex(opNode);
				parentNode.remove(opNode);
				log.debug("Index of removed node is " + idx);
				fireTreeNodesRemoved(this, getPathToRoot(parentNode), new int[] { idx }, new Object[] { opNode });
			}
		});
	}

	public void opInitialising(final Op op) {
		maybeInvokeLater(new Runnable() {
			public void run() {
				log.info("Group op initialising. " + op.getSource().getDescription() + " -> " + op.getTarget() + " ["
						+ op.hashCode() + "]");
				doNodeChanged(op, true, false);
			}
		});
	}

	public void opComplete(final Op op) {
		maybeInvokeAndWait(new Runnable() {
			public void run() {
				log.info("Group op complete. " + op.getSource().getDescription() + " -> " + op.getTarget() + " ["
						+ op.hashCode() + "]");
				// The true third argument also refreshes every descendant of the op, not just the
				// op and its ancestors.
				doNodeChanged(op, true, true);
			}
		});
	}

	/**
	 * Refreshes the op and its ancestors, then, for a non-leaf op, adds a node per child,
	 * recording each in opMap and firing one insert per child.
	 */
	public void opStarted(final Op op) {
		maybeInvokeAndWait(new Runnable() {
			public void run() {
				doNodeChanged(op, true, false);
				QueueNode opNode = opMap.get(op);
				if (!opNode.getOp().isLeaf()) {
					for (Op op1 : opNode.getOp().getChildren()) {
						QueueNode atomicOpNode = opNode.addOp(op1);
						opMap.put(op1, atomicOpNode);
						int idx = opNode.getIndex(atomicOpNode);
						fireTreeNodesInserted(this, getPathToRoot(opNode), new int[] { idx },
								new Object[] { atomicOpNode });
					}
				}
			}
		});
	}

	public void opProgressed(final Op op) {
		maybeInvokeLater(new Runnable() {
			public void run() {
				doNodeChanged(op, true, false);
			}
		});
	}

	public FileObject canReplace(Op op, FileObject newFile, FileObject existingFile) {
		return null;
	}

	/**
	 * Fires a change for the op's node, then recurses. Going up, doChildren is passed as false, so
	 * the walk never turns back down; going down keeps both flags. For a child op completing
	 * inside a group, this refreshes the child, the group and then the child's own descendants.
	 */
	private void doNodeChanged(Op op, boolean doParents, boolean doChildren) {
		QueueNode opNode = opMap.get(op);
		fireTreeNodesChanged(this, getPathToRoot(opNode), new int[0], new Object[0]);
		if(doParents && op.getParent() != null) {
			doNodeChanged(op.getParent(), doParents, false);
		}
		if(doChildren && op.getChildren() != null) {
			for(Op cop : op.getChildren()) {
				doNodeChanged(cop, doParents, doChildren);
			}
		}
	}

}
