package com.sshtools.adjuva.client.files;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders a queue node as its op's source: the source's icon and description. A node without an
 * op (the root) keeps the default look.
 */
public class FileTransferCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		Op op = value instanceof QueueNode ? ((QueueNode) value).getOp() : null;
		if (op != null && op.getSource() != null) {
			setIcon(op.getSource().getIcon());
			setText(op.getSource().getDescription());
		}
		return this;
	}
}
