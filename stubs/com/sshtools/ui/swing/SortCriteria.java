/*
 * Stand-in for the maker's Swing toolkit sort criteria (com.sshtools.ui.swing.SortCriteria): the sorted column
 * (0 the name, n the n-th attribute), the direction (1 ascending, 2 descending), folders first (on by default)
 * and case sensitivity (off by default).
 */
package com.sshtools.ui.swing;

public class SortCriteria {

	public static final int SORT_ASCENDING = 1;
	public static final int SORT_DESCENDING = 2;

	private int sortType;
	private int sortDirection = SORT_ASCENDING;
	private boolean foldersFirst = true;
	private boolean caseSensitive;

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public int getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(int sortDirection) {
		this.sortDirection = sortDirection;
	}

	public boolean isFoldersFirst() {
		return foldersFirst;
	}

	public void setFoldersFirst(boolean foldersFirst) {
		this.foldersFirst = foldersFirst;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
}
