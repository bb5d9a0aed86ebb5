/*
 * Stand-in for the maker's application framework menu description (com.sshtools.appframework.api.ui.ActionMenu):
 * the name, label, mnemonic and weight of a menu that actions are placed on.
 */
package com.sshtools.appframework.api.ui;

public class ActionMenu {

	private final String name;
	private final String displayName;
	private final int mnemonic;
	private final int weight;

	public ActionMenu(String name, String displayName, int mnemonic, int weight) {
		this.name = name;
		this.displayName = displayName;
		this.mnemonic = mnemonic;
		this.weight = weight;
	}
}
