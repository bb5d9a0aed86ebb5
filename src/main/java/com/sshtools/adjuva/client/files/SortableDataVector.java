package com.sshtools.adjuva.client.files;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

/*
 * A table model that is also a Comparator of its own rows, so the data vector
 * can be sorted in place. Two whole rows are compared, not objects within a
 * row, therefore raw types are used.
 */
class SortableDataVector extends DefaultTableModel implements Comparator {

	/**
	 * Column indices compared in priority order. sort does nothing while this is null or empty.
	 */
	private int[] indices;

	private boolean isAscendingOrder;

	/**
	 * When SortableDataVector is instantiated, we assume the sort order should
	 * be ascending.
	 * 
	 * @param dataVector
	 * @param fieldNames
	 */
	public SortableDataVector(final Vector dataVector, final Vector fieldNames) {
		super(dataVector, fieldNames);
		setAscendingOrder(true);
	}

	public void setAscendingOrder(final boolean b) {
		isAscendingOrder = b;
	}

	public boolean isAscendingOrder() {
		return isAscendingOrder;
	}

	public void setSortPriority(final int[] sortPriority) {
		// The array is held by reference, so later changes to it alter the sort.
		indices = sortPriority;
	}

	/**
	 * Compares two objects and returns an int that indicates their relative
	 * value. The int returned is 0 if o1 and o2 are equal, a negative value if
	 * o1 is less than o2, and a positive value if o1 is greater than o2.
	 * 
	 * @param o1
	 * @param o2
	 * @return an int that indicates their relative value.
	 */
	public int compare(final Object o1, final Object o2) {
		int comparisonResult = compareAscending(o1, o2);

		// Descending only flips the sign, so ties stay 0 and keep their existing order under
		// Collections.sort.
		if (!isAscendingOrder) {
			if (comparisonResult < 0) {
				comparisonResult = 1;
			} else if (comparisonResult > 0) {
				comparisonResult = -1;
			} else {
				// Do nothing.
			}
		}
		return comparisonResult;
	}

	/**
	 * Sorts two objects in ascending order and returns an int that indicates
	 * their relative value. The int returned is 0 if o1 and o2 are equal, a
	 * negative value if o1 is less than o2, and a positive value if o1 is
	 * greater than o2.
	 * 
	 * @param o1
	 * @param o2
	 * @return an int that indicates their relative value.
	 */
	private int compareAscending(final Object o1, final Object o2) {
		int comparisonResult = 0;
		// In ascending order, null rows sort before non-null rows.
		if (o1 == null && o2 != null) {
			comparisonResult = -1;
		} else if (o1 != null && o2 == null) {
			comparisonResult = 1;
		} else if (o1 != null && o2 != null) {
			// In order to make each
			// cell value type sensitive, ie string columns are compared
			// differently with number columns, etc, we compare cell by cell
			final List firstRow = (List) o1;
			final List secondRow = (List) o2;
			// Compare the cells of the sort priority columns in turn,
			// until one cell is higher or lower than another cell OR
			// we compared all cell pairs.
			for (int i = 0; i < indices.length && comparisonResult == 0; i++) {
				// Indices beyond the first row's length are skipped. Only the first row's size is
				// checked.
				if (indices[i] < firstRow.size()) {
					comparisonResult = DatatypeSensitiveComparator.compare(firstRow.get(indices[i]),
							secondRow.get(indices[i]));
				}
			}
		}
		return comparisonResult;
	}

	/**
	 * Compares this Comparator to the specified object.
	 * 
	 * @param o Object to reference
	 * @return False if the argument is null, otherwise the result of the
	 *         inherited equality check.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == null) {
			return false;
		}
		return super.equals(o);
	}

	/**
	 * The sorting method
	 */
	public void sort() {
		// With no priority every row would compare equal, so the sort and its change event are
		// skipped.
		if (indices != null && indices.length > 0) {
			// 1. Sort the Vector data
			Collections.sort(dataVector, this);

			// 2. Notify changes in the data model
			fireTableChanged(new TableModelEvent(SortableDataVector.this));
		}
	}
}
