/*
 * Describes a "Rename" action under the Actions menu and context menu, with Ctrl+R as accelerator.
 * Instead of loading icons it calls setEmptyIcons.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public abstract class RenameAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public RenameAction() {
		putValue(NAME, "Rename");
		putValue(SHORT_DESCRIPTION, "Rename");
		putValue(LONG_DESCRIPTION, "Rename a file or folder");
		putValue(MNEMONIC_KEY, new Integer('r'));
		putValue(ACTION_COMMAND_KEY, "rename-command");
		putValue("MenuName", "Actions");
		putValue("OnMenuBar", new Boolean(true));
		putValue("MenuItemGroup", new Integer(20));
		putValue("MmenuItemWeight", new Integer(30));
		// Stored explicitly as false, where PropertiesAction leaves its toolbar keys unset when
		// the action is off the toolbar.
		putValue("OnToolBar", new Boolean(false));
		putValue(AbstractAppAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK));
		putValue("OnContextMenu", new Boolean(true));
		putValue("ContextMenuGroup", new Integer(20));
		putValue("ContextMenuWeight", new Integer(30));
		setEmptyIcons();
	}
}
