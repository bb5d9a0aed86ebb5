/*
 * Stand-in for the maker's tree table: a JTable whose rows are the visible rows of a JTree over the
 * same TreeTableModel. The column of class TreeTableModel is painted by that tree, the others show
 * the model's values for the row's node. Model events and expanding or collapsing update the rows;
 * the table's selected rows are the tree's selected paths.
 */
package com.sshtools.ui.swing.treetable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

public class JTreeTable extends JTable {

	private static final long serialVersionUID = 1L;

	private TreeColumn tree;

	public JTreeTable(final TreeTableModel model) {
		// The rows listen to the model before the tree exists: listeners are told last registered
		// first, so the tree has taken in a change before the rows read it.
		final Rows rows = new Rows(model);
		model.addTreeModelListener(rows);
		tree = new TreeColumn(model);
		tree.addTreeExpansionListener(rows);
		setModel(rows);
		setDefaultRenderer(TreeTableModel.class, tree);
		setRowHeight(20);
		getSelectionModel().addListSelectionListener(e -> {
			int[] sel = getSelectedRows();
			TreePath[] paths = new TreePath[sel.length];
			for (int i = 0; i < sel.length; i++) {
				paths[i] = tree.getPathForRow(sel[i]);
			}
			tree.setSelectionPaths(paths);
		});
		// A left click before the node (on its handle), or a double click, expands or collapses it.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int col = columnAtPoint(e.getPoint());
				if (row == -1 || col == -1 || getColumnClass(col) != TreeTableModel.class
						|| !SwingUtilities.isLeftMouseButton(e)) {
					return;
				}
				TreePath path = tree.getPathForRow(row);
				Rectangle node = tree.getPathBounds(path);
				int x = e.getX() - getCellRect(row, col, true).x;
				if (!model.isLeaf(path.getLastPathComponent()) && (x < node.x || e.getClickCount() == 2)) {
					if (tree.isExpanded(path)) {
						tree.collapsePath(path);
					} else {
						tree.expandPath(path);
					}
				}
			}
		});
	}

	public JTree getTree() {
		return tree;
	}

	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (tree != null) {
			tree.setRowHeight(rowHeight);
		}
	}

	class Rows extends AbstractTableModel implements TreeModelListener, TreeExpansionListener {
		private static final long serialVersionUID = 1L;
		private TreeTableModel model;

		Rows(TreeTableModel model) {
			this.model = model;
		}

		public int getRowCount() {
			return tree == null ? 0 : tree.getRowCount();
		}

		public int getColumnCount() {
			return model.getColumnCount();
		}

		public String getColumnName(int column) {
			return model.getColumnName(column);
		}

		public Class<?> getColumnClass(int column) {
			return model.getColumnClass(column);
		}

		public Object getValueAt(int row, int column) {
			TreePath path = tree.getPathForRow(row);
			return path == null ? null : model.getValueAt(path.getLastPathComponent(), column);
		}

		public void treeNodesChanged(TreeModelEvent e) {
			if (getRowCount() > 0) {
				fireTableRowsUpdated(0, getRowCount() - 1);
			}
		}

		public void treeNodesInserted(TreeModelEvent e) {
			for (Object child : e.getChildren()) {
				int row = tree.getRowForPath(e.getTreePath().pathByAddingChild(child));
				if (row != -1) {
					fireTableRowsInserted(row, row);
				}
			}
			// The parent's row may now show a handle.
			repaint();
		}

		public void treeNodesRemoved(TreeModelEvent e) {
			fireTableDataChanged();
		}

		public void treeStructureChanged(TreeModelEvent e) {
			fireTableDataChanged();
		}

		public void treeExpanded(TreeExpansionEvent event) {
			fireTableDataChanged();
		}

		public void treeCollapsed(TreeExpansionEvent event) {
			fireTableDataChanged();
		}
	}

	/**
	 * The tree as the renderer of its column: it is as tall as the table and is painted shifted up
	 * so that the asked row shows in the cell.
	 */
	class TreeColumn extends JTree implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		private int visibleRow;

		TreeColumn(TreeTableModel model) {
			super(model);
		}

		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		public void paint(Graphics g) {
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			visibleRow = row;
			return this;
		}
	}
}
