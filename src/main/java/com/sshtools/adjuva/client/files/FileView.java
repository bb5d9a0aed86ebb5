/*
 * Common face of the swappable file listings (detailed, names, icons). Each wraps a Swing
 * component and is bound to a transport through init, which returns the table model it lists from.
 * It also exposes selection, renaming, double-click actions and layout preferences saved under a
 * key the caller gives.
 */
package com.sshtools.adjuva.client.files;

import java.awt.Point;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.vfs2.FileObject;

public interface FileView {
	public enum ViewType {
		detailed, names, icons;

		/**
		 * Gives the display label for a view type; any value other than detailed or icons, names
		 * included, falls through to "Names".
		 */
		public static String toName(ViewType t) {
			switch (t) {
			case detailed:
				return "Detailed";
			case icons:
				return "Icons";
			default:
				return "Names";
			}
		}
	}

	ViewType getType();

	JComponent getComponent();

	FileObject[] getSelectedFiles();

	DirectoryListingTableModel init(FileTransferTransport transport, AbstractDragAndDropListener l);

	FileObject getSelectedFile();

	void renameSelected();

	void clearSelection();

	int getSelectionCount();

	void addActionListener(ActionListener actionListener);

	void removeActionListener(ActionListener actionListener);

	void savePreferences(String view);

	void addListSelectionListener(ListSelectionListener listSelectionListener);

	void restorePreferences(String view);

	FileObject fileAtPoint(Point point);

	void select(FileObject f);

	int getSelectedRow();

	void selectRow(int row);

}
