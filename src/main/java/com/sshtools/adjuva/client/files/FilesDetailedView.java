/*
 * Shows files as rows of a FilesTable backed by a DetailedTableModel, with table rows mapped to
 * files through getFileAt and indexOf. init must run before any file or selection query, because
 * it creates the model and wires the table, its drag and drop listener and the file name editor. A
 * double click fires a "selected" action to the registered listeners. Finishing an edit in the
 * name column renames the file through the transport's file objects and swaps it in the model.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.ui.PreferencesStore;
import com.sshtools.ui.swing.OptionDialog;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

public class FilesDetailedView implements FileView, CellEditorListener {

	/**
	 * Null until init creates it, so the file lookups below need init to have run.
	 */
	private DetailedTableModel model;
	private FilesTable listing;
	/**
	 * Holds the ActionListeners told about double clicks.
	 */
	private EventListenerList listeners = new EventListenerList();

	public FilesDetailedView() {
		listing = new FilesTable();
		listing.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a double click counts; the event's source is this anonymous mouse adapter,
				// not the view.
				if (e.getClickCount() == 2) {
					fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "selected"));
				}
			}
		});

	}

	@Override
	public FileView.ViewType getType() {
		return FileView.ViewType.detailed;
	}

	@Override
	public JComponent getComponent() {
		return listing;
	}

	@Override
	public FileObject[] getSelectedFiles() {
		// Each selected row is mapped to its model file in the table's row order; no selection
		// gives an empty array.
		int[] rows = listing.getSelectedRows();
		List<FileObject> files = new ArrayList<>();
		for (int i = 0; i < rows.length; i++)
			files.add(model.getFileAt(rows[i]));

		return files.toArray(new FileObject[0]);
	}

	@Override
	public DirectoryListingTableModel init(FileTransferTransport transport, AbstractDragAndDropListener dndListener) {
		model = new DetailedTableModel();
		model.init(transport);
		listing.init(transport, dndListener, model);
		// Listening to the name editor is what makes editingStopped perform renames.
		listing.getFileNameEditor().addCellEditorListener(this);
		return model;
	}

	@Override
	public FileObject getSelectedFile() {
		int row = listing.getSelectedRow();
		if (row != -1) {
			return model.getFileAt(row);
		}
		return null;
	}

	@Override
	public void renameSelected() {
		// Edits column 0, the file name, of the first selected row.
		listing.editCellAt(listing.getSelectedRow(), 0);
	}

	@Override
	public void clearSelection() {
		listing.clearSelection();
	}

	@Override
	public int getSelectionCount() {
		return listing.getSelectedRowCount();
	}

	@Override
	public void editingCanceled(ChangeEvent e) {
	}

	@Override
	public void editingStopped(ChangeEvent e) {
		try {
			// The editor supplies both the file being edited and the file named by the typed text.
			var oldFile = listing.getFileNameEditor().getFile();
			var newFile = listing.getFileNameEditor().getNewFile();

			if (oldFile.equals(newFile)) {
				// No change
				return;
			}
			// Renaming onto an existing file is refused by raising a FileSystemException, which
			// the catch below reports like any other failure.
			if (newFile.exists()) {
				throw new FileSystemException("vfs.provider/rename-dest-exists.error", newFile);
			}

			// Rename
			oldFile.moveTo(newFile);

			// Remove the old file from the model only once the move has worked
			model.remove(oldFile);

			// Add the new one
			model.add(newFile);
		} catch (Exception ex) {
			// Any failure, including a failed move that leaves the model untouched, is shown in an
			// error dialog with the exception.
			OptionDialog.error(listing, "Failed to rename!", "Error", ex);
		}
	}

	@Override
	public void savePreferences(String tablePrefName) {
		PreferencesStore.saveTableMetrics(listing, tablePrefName);
	}

	@Override
	public void addListSelectionListener(ListSelectionListener listSelectionListener) {
		listing.getSelectionModel().addListSelectionListener(listSelectionListener);
	}

	public void removeListSelectionListener(ListSelectionListener listSelectionListener) {
		listing.getSelectionModel().removeListSelectionListener(listSelectionListener);
	}

	@Override
	public void restorePreferences(String tablePrefName) {
		// Passes the model's default column widths along with the table and key, so init must have
		// run first.
		PreferencesStore.restoreTableMetrics(listing, tablePrefName, model.getDefaultAttributeColumnWidths());
	}

	@Override
	public FileObject fileAtPoint(Point point) {
		int row = listing.rowAtPoint(point);
		if (row != -1) {
			return model.getFileAt(row);
		}
		return null;
	}

	@Override
	public void select(FileObject file) {
		var idx = model.indexOf(file);
		if (idx != -1) {
			// Adds the file's row to the current selection instead of replacing it; a file not in
			// the model leaves the selection as it was.
			listing.getSelectionModel().addSelectionInterval(idx, idx);
		}
	}

	@Override
	public int getSelectedRow() {
		return listing.getSelectedRow();
	}

	@Override
	public void selectRow(int row) {
		// Adds the row to the current selection, as select does, but by index.
		listing.getSelectionModel().addSelectionInterval(row, row);
	}

	@Override
	public void addActionListener(ActionListener actionListener) {
		listeners.add(ActionListener.class, actionListener);
	}

	@Override
	public void removeActionListener(ActionListener actionListener) {
		listeners.remove(ActionListener.class, actionListener);
	}

	/**
	 * Listeners are called last-registered first, walking the EventListenerList array backwards.
	 */
	protected void fireActionPerformed(final ActionEvent evt) {
		EventListener[] l = listeners.getListeners(ActionListener.class);
		for (int i = l.length - 1; i >= 0; i--) {
			((ActionListener) l[i]).actionPerformed(evt);
		}
	}
}
