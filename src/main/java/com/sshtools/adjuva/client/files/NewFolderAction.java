/*
 * Describes a "New folder" action by storing its label, descriptions, mnemonic, command string and
 * menu and context-menu placement as action values. The class is abstract, so subclasses supply
 * what the action does.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.actions.AbstractAppAction;

public abstract class NewFolderAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public NewFolderAction() {
		putValue(NAME, "New folder");
		putValue(SMALL_ICON, loadIcon("folder-new", 16));
		// The 24 pixel icon goes under its own "ToolIcon" key, beside the standard 16 pixel small
		// icon.
		putValue("ToolIcon", loadIcon("folder-new", 24));
		putValue(SHORT_DESCRIPTION, "New folder");
		putValue(LONG_DESCRIPTION, "Create a new folder");
		putValue(MNEMONIC_KEY, new Integer('N'));
		putValue(ACTION_COMMAND_KEY, "new-folder-command");
		putValue("MenuName", "Actions");
		putValue("OnMenuBar", new Boolean(true));
		putValue("MenuItemGroup", new Integer(20));
		putValue("MmenuItemWeight", new Integer(20));
		putValue("OnContextMenu", new Boolean(true));
		putValue("ContextMenuGroup", new Integer(20));
		putValue("ContextMenuWeight", new Integer(20));
	}
}
