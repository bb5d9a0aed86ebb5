/*
 * Stand-in for the maker's Swing toolkit editable list model (com.sshtools.ui.swing.list.MutableListModel).
 */
package com.sshtools.ui.swing.list;

import javax.swing.ListModel;

public interface MutableListModel extends ListModel {

	boolean isCellEditable(int index);

	void setValueAt(Object value, int index);
}
