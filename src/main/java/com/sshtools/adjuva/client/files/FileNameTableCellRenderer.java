/*
 * Hands the name column's look to a FileNameRenderer built around this very label. Each call first
 * lets the default renderer set colours and border, then the FileNameRenderer overwrites them with
 * the file's icon and name.
 */
package com.sshtools.adjuva.client.files;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.vfs2.FileObject;

/**
 * The name column: FileNameRenderer draws the file's icon and base name into this cell.
 */
public class FileNameTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private FileNameRenderer renderer;

	public FileNameTableCellRenderer(FileTransferTransport transport) {
		renderer = new FileNameRenderer(transport, this, false);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The cell value must be a FileObject, or the cast fails.
		renderer.render((FileObject) value);
		return this;
	}
}
