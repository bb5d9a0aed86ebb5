/*
 * Stand-in for the maker's Swing toolkit list cell editor (com.sshtools.ui.swing.list.ListCellEditor): a
 * CellEditor that gives the component editing one list cell.
 */
package com.sshtools.ui.swing.list;

import java.awt.Component;

import javax.swing.CellEditor;
import javax.swing.JList;

public interface ListCellEditor extends CellEditor {

	Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index);
}
