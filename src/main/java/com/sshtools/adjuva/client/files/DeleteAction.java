/*
 * Abstract Swing action that holds only the display settings for a delete command: its name, icons
 * at 16 and 24 pixels, descriptions, the 'd' mnemonic, and its menu bar and context menu placement
 * in group 20. Subclasses supply what happens when it is invoked.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public abstract class DeleteAction extends AbstractAppAction {
	
	private static final long serialVersionUID = 1L;

	public DeleteAction() {
		putValue(Action.NAME, "Delete");
		putValue(SMALL_ICON, loadIcon("edit-delete", 16));
		putValue("ToolIcon", loadIcon("edit-delete", 24));
		putValue(SHORT_DESCRIPTION, "Delete selection");
		putValue(LONG_DESCRIPTION, "Delete the selected files");
		putValue(MNEMONIC_KEY, new Integer('d'));
		putValue(ACTION_COMMAND_KEY, "delete-command");
		putValue("MenuName", "Actions");
		putValue("OnMenuBar", new Boolean(true));
		putValue("MenuItemGroup", new Integer(20));
		putValue("MmenuItemWeight", new Integer(10));
		// A modifier mask of 0 binds the plain Delete key.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		putValue("OnContextMenu", new Boolean(true));
		putValue("ContextMenuGroup", new Integer(20));
		putValue("ContextMenuWeight", new Integer(10));
		putValue("HideToolbarText", Boolean.FALSE);
	}	
}
