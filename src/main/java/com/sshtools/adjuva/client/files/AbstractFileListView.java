/*
 * Shows a directory's files as a Swing list and adds keyboard navigation that treats the list as a
 * grid of equal-width cells laid out in rows. Activating an entry is reported to registered action
 * listeners. The constructor builds the model and list, adds a selection listener that records an
 * anchor index, and installs key bindings. init must then be called to bind the model to a
 * transport and to hook up drag and drop. The arrow, Home and End handlers share
 * firstSelectionIndex as the anchor from which a shift-extended selection grows or shrinks, and
 * each one ends by scrolling the selection into view. Double clicks, and Enter on a folder, fire
 * an action event with the command "selected"; subclasses lay out the list in configureList.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.OptionDialog;
import com.sshtools.ui.swing.list.JListMutable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;

public abstract class AbstractFileListView implements FileView {

	final static Log LOG = LogFactory.getLog(AbstractFileListView.class);

	private IconsModel model;
	private EventListenerList listeners = new EventListenerList();
	private FileView.ViewType type;
	/**
	 * Anchor for keyboard selection, -1 until set. Single-item selections and plain moves update
	 * it. Shift moves compare the selection's ends with it to decide whether to grow or shrink,
	 * and checkForEmptySelection falls back to it.
	 */
	private int firstSelectionIndex = -1;
	/**
	 * Protected so that subclasses can lay out and style the list in configureList.
	 */
	protected JListMutable listing;
	/**
	 * Set only by init, so it is null until init runs.
	 */
	private FileTransferTransport transport;

	public AbstractFileListView(FileView.ViewType type) {
		model = new IconsModel() {
			@Override
			public void load(FileObject currentDirectory, FileObject[] children) {
				// A new listing starts with nothing selected, so an old index never picks a
				// neighbour.
				listing.clearSelection();
				super.load(currentDirectory, children);
			}
		};
		listing = new JListMutable(model) {
			protected boolean shouldIgnore(MouseEvent e) {
				return true;
			}

			@Override
			public void setValueAt(Object value, int index) {
				super.setValueAt(value, index);
			}

			@Override
			public void editingStopped(ChangeEvent e) {
				// Runs after the editor has committed. The typed text is resolved against the
				// parent of the first selected file, so the renamed file is looked up from that
				// file's folder.
				super.editingStopped(e);
				try {
					FileObject oldFile = getSelectedFile();
					FileObject newFile = oldFile.getParent()
							.resolveFile((String) getListCellEditor().getCellEditorValue());
					// An unchanged name returns here without touching the file system.
					if (oldFile.equals(newFile))
						return;
					// An existing target is refused rather than overwritten. This and any other
					// exception, including having no selected file, ends in an error dialog.
					if (newFile.exists())
						throw new FileSystemException("vfs.provider/rename-dest-exists.error", newFile);
					oldFile.moveTo(newFile);
				} catch (Exception ex) {
					OptionDialog.error(listing, "Failed to rename!", "Error", ex);
				}
			}
		};
		// Only a single-item selection moves the anchor, so while shift-extending, the anchor
		// stays on the item where the extension began.
		listing.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent event) {
				if (listing.getSelectedValues().length == 1)
					firstSelectionIndex = listing.getSelectedIndex();
			}
		});
		listing.setFocusable(true);
		this.type = type;
		// Runs last, because the bindings and the mouse listener need listing to exist already.
		addKeyboardShortcuts();
	}

	protected void addKeyboardShortcuts() {

		// Implementation of additional shortcuts

		// Swing default namings for actions:
		// cut, copy, paste, selectAll, unselect, toggle, extend,
		// firstColumn, previousColumn, lastColumn, nextColumn,
		// extendFirstColumn, extendPreviousColumn, extendLastColumn,
		// extendNextColumn, extendPreviousRow, previousRow, nextRow,
		// extendNextRow, leadPreviousRow, leadNextRow, leadExtendPreviousRow,
		// leadExtendNextRow,
		// leadExtendPreviousPage, leadExtendNextPage, leadPreviousPage,
		// leadNextPage,
		// scrollRightChangeSelection, scrollLeftChangeSelection, clearSelection,
		// scrollDownExtendSelection, scrollDownChangeSelection,
		// selectNextColumnChangeLead, selectPreviousColumnChangeLead,
		// scrollUpChangeSelection, scrollUpExtendSelection,
		// scrollLeftExtendSelection, scrollRightExtendSelection,
		// selectNextColumnExtendSelection, selectPreviousColumnExtendSelection,
		// selectNextRowChangeLead, selectPreviousRowChangeLead,

		ActionMap map = new ActionMap();
		listing.setActionMap(map);
		// With JComponent.WHEN_FOCUSED these keys act only while the list has focus.
		int condition = JComponent.WHEN_FOCUSED;

		// Start
		listing.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0, false), "Home");
		listing.getActionMap().put("Home", new AppAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				home(false);
			}
		});

		// End
		listing.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0, false), "End");
		listing.getActionMap().put("End", new AppAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				end(false);
			}
		});

		// Select All / Deselect All
		listing.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, false), "SelectAll");
		listing.getActionMap().put("SelectAll", new AppAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				System.out.println("Sel: " + listing.getSelectedIndices().length + " of "
						+ listing.getModel().getSize());
				// Ctrl+A toggles. If every item is already selected it clears the selection;
				// otherwise it selects from 0 to the last index. An empty list takes the clear
				// branch, because 0 >= 0.
				if (listing.getSelectedIndices().length >= listing.getModel().getSize()) {
					listing.getSelectionModel().clearSelection();
				} else
					listing.getSelectionModel().setSelectionInterval(0, listing.getModel().getSize() - 1);
			}
		});

		// Select one cell up
		listing.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "Up");
		listing.getActionMap().put("Up", new AppAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				up(false);
			}
		});

		// Select an extra cell up
		listing.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK, false), "UpSelect");
		listing.getActionMap().put("UpSelect", new AppAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				up(true);
			}
		});

		// Select one cell down
		listing.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "Down");
		listing.getActionMap().put("Down", new AppAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				down(false);
			}
		});

		// Select an extra cell down
		listing.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK, false), "DownSelect");
		listing.getActionMap().put("DownSelect", new AppAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				down(true);
			}
		});

		// Select one cell left
		listing.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false), "Left");
		listing.getActionMap().put("Left", new AppAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				left(false);
			}
		});

		// Select an extra cell left
		listing.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK, false), "LeftSelect");
		listing.getActionMap().put("LeftSelect", new AppAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				left(true);
			}
		});

		// Select one cell right
		listing.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false), "Right");
		listing.getActionMap().put("Right", new AppAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				right(false);
			}
		});

		// Select an extra cell right
		listing.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK, false), "RightSelect");
		listing.getActionMap().put("RightSelect", new AppAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				right(true);
			}
		});

		// configureList runs after the key bindings are installed, so a subclass sees and can
		// change them, and before the mouse listener is added.
		configureList(listing);
		// A press outside every cell clears the selection. A single click does the same, and a
		// double click fires "selected" instead.
		listing.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				checkSelectionInBounds(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				doMouseClicked(e);
			}
		});
		
		// Action when hitting enter on file list
		listing.getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "Enter");
		listing.getActionMap().put("Enter", new AppAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {

				// Enter fires only for a folder. If the file type cannot be read, the error is
				// ignored and no event fires.
				FileObject file = getSelectedFile();
				try {
					if (file != null && file.getType().equals(FileType.FOLDER))
						fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "selected"));
				} catch (FileSystemException e1) {
				}
			}
		});

	}

	/**
	 * Moves by a whole row of calcCells() items; with 5 per row, index 7 goes to 2. A plain move
	 * that would pass index 0 keeps the current item. With add, a selection growing upward gains a
	 * row only while its top index is at least one row past 0; otherwise the bottom row is
	 * dropped.
	 */
	protected void up(boolean add) {
		// Row length comes from the selected cell's width; see calcCells.
		int selIndex = listing.getSelectedIndex();
		int cells = calcCells();

		if (add) {
			if (firstSelectionIndex >= listing.getMaxSelectionIndex()) {
				if (listing.getMinSelectionIndex() >= cells)
					listing.getSelectionModel().addSelectionInterval(listing.getMinSelectionIndex() - cells,
							listing.getMinSelectionIndex());
			} else {
				// Shrinking case: the anchor is above the bottom, so the bottom row
				// max-cells+1..max is removed. With 5 per row and a selection of 3..12 anchored at
				// 3, 8..12 is removed and 3..7 is left.
				listing.removeSelectionInterval(listing.getMaxSelectionIndex() - cells + 1, listing.getMaxSelectionIndex());
			}
			// Removing a row can empty a selection that was shorter than a row, so the anchor is
			// reselected.
			checkForEmptySelection();
		} else {
			selIndex = selIndex - cells;
			if (selIndex >= 0)
				listing.setSelectedIndex(selIndex);
			// The anchor follows the selection even when the move was refused, so the next shift
			// move starts from the item that is still selected.
			firstSelectionIndex = listing.getSelectedIndex();
		}
		scrollToSelection();

	}

	/**
	 * Mirror of up. A plain move goes one row forward and keeps the current item if the move would
	 * pass the end: with 5 per row and 12 items, index 8 stays at 8 because 13 >= 12. With add, a
	 * selection growing down from the anchor gains a row only while its bottom index is below size
	 * minus one row; otherwise its top row is dropped.
	 */
	protected void down(boolean add) {
		int selIndex = listing.getSelectedIndex();
		int cells = calcCells();

		if (add) {
			if (firstSelectionIndex <= listing.getMinSelectionIndex()) {
				// This bound keeps max + cells at or below the last index, so the added interval
				// always exists in the model.
				if (listing.getMaxSelectionIndex() < listing.getModel().getSize() - cells)
					listing.getSelectionModel().addSelectionInterval(listing.getMaxSelectionIndex(),
							listing.getMaxSelectionIndex() + cells);
			} else {
				listing.removeSelectionInterval(listing.getMinSelectionIndex(), listing.getMinSelectionIndex() + cells - 1);
			}
			checkForEmptySelection();
		} else {
			selIndex = selIndex + cells;
			if (selIndex < listing.getModel().getSize())
				listing.setSelectedIndex(selIndex);
			firstSelectionIndex = listing.getSelectedIndex();
		}
		scrollToSelection();
	}

	/**
	 * Items per row are found by integer division of the list width by the selected cell's width:
	 * a 500-pixel list with 120-pixel cells gives 4. If the list returns no cell bounds, 1 is used
	 * and the grid acts as a single column.
	 */
	private int calcCells() {
		int selIndex = listing.getSelectedIndex();
		Rectangle cellBounds = listing.getCellBounds(selIndex, selIndex);
		return cellBounds == null ? 1 : listing.getSize().width / cellBounds.width;
	}

	/**
	 * Used after a shift move has removed items. If nothing is left selected, only the anchor item
	 * is selected again.
	 */
	private void checkForEmptySelection() {
		if (listing.getSelectedValues().length == 0)
			listing.addSelectionInterval(firstSelectionIndex, firstSelectionIndex);
	}

	/**
	 * A plain move steps one index back and wraps from 0 to the last item. Shift-left extends a
	 * selection that grows upward from the anchor by one at its top, stopping at 0; otherwise it
	 * drops the bottom item.
	 */
	protected void left(boolean add) {
		if (add) {
			if (firstSelectionIndex >= listing.getMaxSelectionIndex()) {
				if (listing.getMinSelectionIndex() > 0)
					listing.getSelectionModel().addSelectionInterval(listing.getMinSelectionIndex() - 1,
							listing.getMinSelectionIndex() - 1);
			} else {
				listing.removeSelectionInterval(listing.getMaxSelectionIndex(), listing.getMaxSelectionIndex());
			}
		} else {
			if (listing.getSelectedIndex() == 0)
				listing.setSelectedIndex(listing.getModel().getSize() - 1);
			else
				listing.setSelectedIndex(listing.getSelectedIndex() - 1);
			firstSelectionIndex = listing.getSelectedIndex();
		}
		scrollToSelection();
	}

	/**
	 * Goes to the start of the current row: integer division rounds the index down to a multiple
	 * of the row length, so with 4 per row, index 10 goes to 8. With add it only scrolls.
	 */
	protected void home(boolean add) {
		if (!add) {
			int cells = calcCells();
			listing.setSelectedIndex(listing.getSelectedIndex() / cells * (cells));
			firstSelectionIndex = listing.getSelectedIndex();
		}
		scrollToSelection();
	}

	/**
	 * With 4 per row and 10 items, index 5 goes to min(4 + 3, 9) = 7, and index 9 goes to min(8 +
	 * 3, 9) = 9. With add it only scrolls.
	 */
	protected void end(boolean add) {
		if (!add) {
			int cells = calcCells();
			// Last cell of the current row, limited to the last item
			listing.setSelectedIndex(Math.min(listing.getSelectedIndex() / cells * (cells) + cells - 1,
					listing.getModel().getSize() - 1));
			firstSelectionIndex = listing.getSelectedIndex();
		}
		scrollToSelection();
	}

	private void scrollToSelection() {
		// Spans the first and last selected cells, so an extended selection is brought into view
		// as a whole. When the list returns no bounds, nothing scrolls.
		Rectangle cellBounds = listing.getCellBounds(listing.getSelectionModel().getMinSelectionIndex(),
				listing.getSelectionModel().getMaxSelectionIndex());
		if (cellBounds != null)
			listing.scrollRectToVisible(cellBounds);
	}

	/**
	 * Mirror of left. A plain move wraps from the last item to 0. Shift-right adds the item after
	 * the bottom of a selection growing downward, stopping at the last item; otherwise it drops
	 * the top item.
	 */
	protected void right(boolean add) {
		if (add) {
			if (firstSelectionIndex <= listing.getMinSelectionIndex()) {
				if (listing.getMaxSelectionIndex() < listing.getModel().getSize() - 1)
					listing.getSelectionModel().addSelectionInterval(listing.getMaxSelectionIndex() + 1,
							listing.getMaxSelectionIndex() + 1);
			} else {
				listing.removeSelectionInterval(listing.getMinSelectionIndex(), listing.getMinSelectionIndex());
			}
		} else {
			if (listing.getSelectedIndex() == listing.getModel().getSize() - 1)
				listing.setSelectedIndex(0);
			else
				listing.setSelectedIndex(listing.getSelectedIndex() + 1);
			firstSelectionIndex = listing.getSelectedIndex();
		}
		scrollToSelection();
	}

	protected void doMouseClicked(MouseEvent e) {
		// Unlike Enter, a double click fires no matter what kind of item is selected.
		if (e.getClickCount() == 2) {
			fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "selected"));
		} else
			checkSelectionInBounds(e);
	}

	protected void checkSelectionInBounds(MouseEvent e) {
		// JList.locationToIndex returns the nearest cell even for a point in empty space. The
		// point is therefore tested against that cell's bounds, so a press below the last item
		// clears the selection and consumes the event.
		int row = listing.locationToIndex(e.getPoint());
		if (row != -1) {
			Rectangle b = listing.getCellBounds(row, row);
			if (!b.contains(e.getPoint())) {
				listing.getSelectionModel().clearSelection();
				e.consume();
			}
		}
	}

	protected abstract void configureList(JListMutable list);

	public FileView.ViewType getType() {
		return type;
	}

	@Override
	public JComponent getComponent() {
		return listing;
	}

	public FileObject[] getSelectedFiles() {
		// Walks the rows in model order, so files are returned in list order whatever order they
		// were selected in. The array is empty when nothing is selected.
		List<FileObject> files = new ArrayList<>();
		for (int i = 0; i < model.getRowCount(); i++) {
			if (listing.getSelectionModel().isSelectedIndex(i))
				files.add(model.getFileAt(i));
		}
		return files.toArray(new FileObject[0]);
	}

	/**
	 * Must run before the view is used. It binds the model to the transport, installs the model on
	 * the list again, and registers one listener both as a copy-only drag source and as the drop
	 * target.
	 */
	@Override
	public DirectoryListingTableModel init(FileTransferTransport transport, AbstractDragAndDropListener dndListener) {

		this.transport = transport;
		model.init(transport);
		listing.setModel(model);

		DragSource dragSource = new DragSource();
		dragSource.createDefaultDragGestureRecognizer(listing, DnDConstants.ACTION_COPY,
				dndListener);
		listing.setDropTarget(new DropTarget(listing, dndListener));

		return model;
	}

	public FileTransferTransport getTransport() {
		return transport;
	}

	public FileObject getSelectedFile() {
		// Uses the lowest selected index, so with several items selected this is the topmost one;
		// returns null when nothing is selected.
		int row = listing.getSelectionModel().getMinSelectionIndex();
		if (row != -1)
			return model.getFileAt(row);
		return null;
	}

	@Override
	public void renameSelected() {
		throw new UnsupportedOperationException();
	}

	public void clearSelection() {
		listing.getSelectionModel().clearSelection();
	}

	public int getSelectionCount() {
		return getSelectedFiles().length;
	}

	public void savePreferences(String tablePrefName) {
	}

	public void addListSelectionListener(ListSelectionListener listSelectionListener) {
		listing.getSelectionModel().addListSelectionListener(listSelectionListener);
	}

	public void removeListSelectionListener(ListSelectionListener listSelectionListener) {
		listing.getSelectionModel().removeListSelectionListener(listSelectionListener);
	}

	public void restorePreferences(String tablePrefName) {
	}

	public FileObject fileAtPoint(Point point) {
		int idx = listing.locationToIndex(point);
		if (idx != -1)
			return model.getFileAt(idx);
		return null;
	}

	/**
	 * Adds to the existing selection instead of replacing it. A file that is not in the model is
	 * ignored.
	 */
	public void select(FileObject file) {
		int idx = model.indexOf(file);
		if (idx != -1)
			listing.getSelectionModel().addSelectionInterval(idx, idx);

	}

	public int getSelectedRow() {
		return listing.getSelectionModel().getMinSelectionIndex();
	}

	/**
	 * Also adds to the existing selection rather than replacing it.
	 */
	public void selectRow(int row) {
		listing.getSelectionModel().addSelectionInterval(row, row);

	}

	public void addActionListener(ActionListener actionListener) {
		listeners.add(ActionListener.class, actionListener);
	}

	public void removeActionListener(ActionListener actionListener) {
		listeners.remove(ActionListener.class, actionListener);
	}

	protected void fireActionPerformed(ActionEvent evt) {
		// Listeners are called last-registered first.
		EventListener[] l = listeners.getListeners(ActionListener.class);
		for (int i = l.length - 1; i >= 0; i--) {
			((ActionListener) l[i]).actionPerformed(evt);
		}
	}
}
