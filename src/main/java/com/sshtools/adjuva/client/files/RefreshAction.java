/*
 * Sets the refresh action's descriptions, mnemonic, command string, View menu and toolbar
 * placement, and Ctrl+F5 accelerator. Subclasses supply the refresh itself.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.actions.AbstractRefreshAction;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public abstract class RefreshAction extends AbstractRefreshAction {

	private static final long serialVersionUID = 1L;

	public RefreshAction() {
		putValue(SHORT_DESCRIPTION, "Refresh Directory");
		putValue(LONG_DESCRIPTION, "Refresh the contents of the directory");
		putValue(MNEMONIC_KEY, new Integer('h'));
		putValue(ACTION_COMMAND_KEY, "refresh-command");
		putValue("MenuName", "View");
		// These values are autoboxed, where the other actions wrap them in Boolean and Integer by
		// hand.
		putValue("OnMenuBar", true);
		putValue("MenuItemGroup", 90);
		putValue("MmenuItemWeight", 0);
		putValue("OnToolBar", true);
		putValue("ToolBarGroup", 45);
		putValue("ToolBarWeight", 50);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.CTRL_MASK));
	}
}
