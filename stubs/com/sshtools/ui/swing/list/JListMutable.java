/*
 * Stand-in for the maker's Swing toolkit editable list (com.sshtools.ui.swing.list.JListMutable): a JList that
 * edits a cell in place, as JTable does: editCellAt lays the ListCellEditor's component over the cell; when
 * the editor stops, the value goes to the MutableListModel and the component is removed.
 */
package com.sshtools.ui.swing.list;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.EventObject;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class JListMutable extends JList implements CellEditorListener {

	private static final long serialVersionUID = 1L;
	private ListCellEditor editor;
	private Component editorComp;
	private int editingIndex = -1;

	public JListMutable(ListModel model) {
		super(model);
		setLayout(null);
	}

	public void setListCellEditor(ListCellEditor editor) {
		this.editor = editor;
	}

	public ListCellEditor getListCellEditor() {
		return editor;
	}

	public boolean isEditing() {
		return editorComp != null;
	}

	public boolean editCellAt(int index, EventObject e) {
		if (editor == null || index < 0 || index >= getModel().getSize() || isEditing()
				|| (getModel() instanceof MutableListModel && !((MutableListModel) getModel()).isCellEditable(index))
				|| !editor.isCellEditable(e))
			return false;
		editingIndex = index;
		editorComp = editor.getListCellEditorComponent(this, getModel().getElementAt(index), isSelectedIndex(index), index);
		editor.addCellEditorListener(this);
		Rectangle r = getCellBounds(index, index);
		ensureIndexIsVisible(index);
		editorComp.setBounds(r);
		add(editorComp);
		editorComp.validate();
		repaint(r);
		return true;
	}

	public void setValueAt(Object value, int index) {
		((MutableListModel) getModel()).setValueAt(value, index);
	}

	public void editingStopped(ChangeEvent e) {
		if (editingIndex != -1)
			setValueAt(editor.getCellEditorValue(), editingIndex);
		removeEditor();
	}

	public void editingCanceled(ChangeEvent e) {
		removeEditor();
	}

	private void removeEditor() {
		if (editor != null)
			editor.removeCellEditorListener(this);
		if (editorComp != null) {
			remove(editorComp);
			repaint(editorComp.getBounds());
		}
		editorComp = null;
		editingIndex = -1;
		requestFocusInWindow();
	}
}
