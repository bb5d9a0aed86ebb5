/*
 * Stand-in for the maker's tree table model: a tree model whose nodes also have column values.
 * The column whose class is TreeTableModel shows the tree itself.
 */
package com.sshtools.ui.swing.treetable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {
	int getColumnCount();

	String getColumnName(int column);

	Class getColumnClass(int column);

	Object getValueAt(Object node, int column);
}
