/*
 * Stand-in for the maker's Swing toolkit sortable header (com.sshtools.ui.swing.SortableTableHeader): a click on
 * a column header sorts by that model column (a second click on it reverses the direction), sets the
 * SortCriteria and fires a ChangeEvent; the sorted column shows an arrow.
 */
package com.sshtools.ui.swing;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class SortableTableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;
	private SortCriteria criteria = new SortCriteria();

	public SortableTableHeader(final JTable table) {
		super(table.getColumnModel());
		final TableCellRenderer plain = getDefaultRenderer();
		setDefaultRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component c = plain.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
				if (c instanceof JLabel) {
					boolean sorted = t != null && t.convertColumnIndexToModel(column) == criteria.getSortType();
					((JLabel) c).setHorizontalTextPosition(SwingConstants.LEADING);
					((JLabel) c).setIcon(sorted ? new ArrowIcon(criteria.getSortDirection() == SortCriteria.SORT_DESCENDING
							? SwingConstants.NORTH : SwingConstants.SOUTH) : null);
				}
				return c;
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int column = columnAtPoint(e.getPoint());
				if (column == -1 || getResizingColumn() != null)
					return;
				int type = getTable().convertColumnIndexToModel(column);
				if (type == criteria.getSortType())
					criteria.setSortDirection(criteria.getSortDirection() == SortCriteria.SORT_DESCENDING
							? SortCriteria.SORT_ASCENDING : SortCriteria.SORT_DESCENDING);
				else {
					criteria.setSortType(type);
					criteria.setSortDirection(SortCriteria.SORT_ASCENDING);
				}
				repaint();
				fireStateChanged();
			}
		});
	}

	public void setCriteria(SortCriteria criteria) {
		this.criteria = criteria;
		repaint();
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	protected void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
			l.stateChanged(e);
	}
}
