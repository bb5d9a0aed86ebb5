/*
 * Stand-in for the maker's Swing toolkit type-ahead listener (com.sshtools.ui.swing.ListSearchListener).
 */
package com.sshtools.ui.swing;

public interface ListSearchListener {

	void searchUpdated(String searchText);

	void searchComplete(String searchText);

	void searchCancelled();
}
