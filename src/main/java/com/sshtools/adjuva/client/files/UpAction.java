/*
 * Defines the "Parent Directory" action for file views, with icons, the Navigate menu, group 90 in
 * the menu and group 45 on the toolbar. Only presentation is set here; navigation is left to
 * subclasses.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public abstract class UpAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public UpAction() {
		putValue(NAME, "Parent Directory");
		putValue(SMALL_ICON, loadIcon("go-up", 16));
		putValue("ToolIcon", loadIcon("go-up", 24));
		putValue(SHORT_DESCRIPTION, "Parent Directory");
		putValue(LONG_DESCRIPTION, "Go to the parent directory");
		putValue(MNEMONIC_KEY, new Integer('u'));
		putValue(ACTION_COMMAND_KEY, "up-command");
		putValue("MenuName", "Navigate");
		putValue("OnMenuBar", new Boolean(true));
		putValue("MenuItemGroup", new Integer(90));
		putValue("MmenuItemWeight", new Integer(0));
		putValue("OnToolBar", new Boolean(true));
		putValue("ToolBarGroup", new Integer(45));
		putValue("ToolBarWeight", new Integer(30));
		// The Alt+Up key combination triggers this action.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.ALT_MASK));
	}
}
