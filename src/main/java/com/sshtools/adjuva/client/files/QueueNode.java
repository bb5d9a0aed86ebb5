/*
 * A tree node that holds an Op and adds child nodes for Ops.
 */
package com.sshtools.adjuva.client.files;

import javax.swing.tree.MutableTreeNode;

public interface QueueNode extends MutableTreeNode {
	Op getOp();

	QueueNode addOp(Op op);
}
