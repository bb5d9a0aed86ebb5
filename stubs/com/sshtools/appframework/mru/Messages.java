/*
 * Stand-in for the maker's application framework texts of its recently-used menu
 * (com.sshtools.appframework.mru.Messages): the two texts the files package borrows.
 */
package com.sshtools.appframework.mru;

public class Messages {

	public static String getString(String key) {
		switch (key) {
		case "MRUToolBarAction.ShortDesc":
			return "Choose a view";
		case "MRUToolBarAction.LongDesc":
			return "Choose how the files are shown";
		default:
			return "!" + key + "!";
		}
	}
}
