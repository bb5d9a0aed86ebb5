/*
 * Presents a directory listing as a borderless Swing table whose sortable header re-sorts the
 * model and whose typed-ahead search selects the first matching file name. The constructor sets up
 * the header, the look and the search hook but leaves the table hidden; init must then be called
 * with a model, transport and drag-and-drop listener. init installs the name renderer and editor
 * on column 0 and per-attribute renderers on the columns after it, wires drag and drop, and only
 * then shows the table.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.ui.swing.ListSearch;
import com.sshtools.ui.swing.ListSearchListener;
import com.sshtools.ui.swing.SortableTableHeader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilesTable extends JTable implements ListSearchListener {

	static final long serialVersionUID = 1L; static final Log log = LogFactory
			.getLog(FilesTable.class);

	private SortableTableHeader sortableTableHeader;
	private NameCellEditor nameEditor;

	public FilesTable() {
		sortableTableHeader = new SortableTableHeader(this);
		// Any change to the header's sort state re-sorts the model in place, but only if the
		// current model is a DirectoryListingTableModel; other models are left untouched.
		sortableTableHeader.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (getModel() instanceof DirectoryListingTableModel) {
					((DirectoryListingTableModel) getModel()).resort();
				}
			}
		});
		setTableHeader(sortableTableHeader);
		// Kept hidden until init has set the model, renderers and drag support, so a
		// half-configured table is never painted.
		setVisible(false);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setShowGrid(false);
		setShowHorizontalLines(false);
		setShowVerticalLines(false);
		setIntercellSpacing(new Dimension(0, 0));
		setColumnSelectionAllowed(false);
		// Registers this table as the ListSearchListener, so typed text reaches searchUpdated and
		// the other search callbacks.
		new ListSearch(this, this);
		nameEditor = new NameCellEditor();
	}

	public NameCellEditor getFileNameEditor() {
		return nameEditor;
	}

	public void init(FileTransferTransport transport,
			AbstractDragAndDropListener listener, DetailedTableModel model) {
		setModel(model);
		sortableTableHeader.setCriteria(model.getSortCriteria());
		// Renderers and editors are only installed when the model produced columns; with zero
		// columns init still enables drag and drop and shows the table.
		if (getColumnModel().getColumnCount() > 0) {
			getColumnModel().getColumn(0).setCellRenderer(
					new FileNameTableCellRenderer(transport));
			getColumnModel().getColumn(0).setCellEditor(nameEditor);
			// Transport attribute i is drawn in table column i + 1, because column 0 holds the
			// file name; attribute 0, for example, goes to column 1.
			for (int i = 0; i < transport.getAttributeCount(); i++) {
				Class<? extends TableCellRenderer> clazz = transport
						.getAttributeRendererClass(i);
				if (clazz != null) {
					addRenderer(i, clazz);
				}
			}
		}
		DragSource dragSource = new DragSource();
		dragSource
				.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, listener);
		DropTarget dropTarget = new DropTarget(this, listener);
		setDragEnabled(true);
		setDropTarget(dropTarget);
		setVisible(true);
	}

	public boolean getScrollableTracksViewportHeight() {
		Component parent = getParent();
		if (parent instanceof JViewport) {
			// Stretches the table to fill the viewport only while the viewport is taller than the
			// rows, so short listings still fill the visible area and long ones scroll.
			return parent.getHeight() > getPreferredSize().height;
		} else {
			return false;
		}
	}

	public boolean getScrollableTracksViewportWidth() {
		Component parent = getParent();
		if (parent instanceof JViewport) {
			return parent.getWidth() > getPreferredSize().width;
		} else {
			return false;
		}
	}

	public void searchCancelled() {
	}

	public void searchComplete(String searchText) {
	}

	/**
	 * The model must be a DirectoryListingTableModel here, or the cast throws ClassCastException.
	 * The match is a case-sensitive prefix test on each base name, in row order.
	 */
	public void searchUpdated(String searchText) {
		DirectoryListingTableModel model = (DirectoryListingTableModel) getModel();
		clearSelection();
		// Empty search text just clears the selection.
		if (!searchText.equals("")) {
			for (int i = 0; i < model.getRowCount(); i++) {
				if (model.getFileAt(i).getName().getBaseName().startsWith(
						searchText)) {
					getSelectionModel().addSelectionInterval(i, i);
					scrollRectToVisible(getCellRect(i, 0, true));
					// Stops at the first match, so typing "re" selects and scrolls to the first
					// row whose name starts with "re", even if later rows match too.
					return;
				}
			}
		}
	}

	private void addRenderer(int i, Class<? extends TableCellRenderer> clazz) {
		try {
			// Each renderer class needs a public no-argument constructor; if creation fails, the
			// error is logged and the column keeps its default renderer.
			TableCellRenderer renderer = clazz.newInstance();
			getColumnModel().getColumn(i + 1).setCellRenderer(renderer);
		} catch (Exception e) {
			log.error("Failed to render table cell.", e);
		}
	}
}
