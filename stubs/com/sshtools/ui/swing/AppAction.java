/*
 * Stand-in for the maker's Swing toolkit action (com.sshtools.ui.swing.AppAction): a plain
 * javax.swing.AbstractAction whose extra keys ("ToolIcon", "MenuName", ...) are ordinary values.
 */
package com.sshtools.ui.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class AppAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public AppAction() {
	}

	public AppAction(String name) {
		super(name);
	}

	/** Does nothing: actions that only carry a component or a menu need no handler. */
	public void actionPerformed(ActionEvent evt) {
	}
}
