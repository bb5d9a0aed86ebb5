/*
 * Describes a "Properties" action with its label, icons, descriptions, mnemonic, command string
 * and menu and context-menu placement. The constructor flag decides whether toolbar values are
 * also stored, and the no-argument constructor passes true.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.actions.AbstractAppAction;

public abstract class PropertiesAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public PropertiesAction() {
		this(true);
	}

	public PropertiesAction(boolean onToolBar) {
		super();
		putValue(NAME, "Properties");
		putValue(SMALL_ICON, loadIcon("document-properties", 16));
		putValue("ToolIcon", loadIcon("document-properties", 24));
		putValue(SHORT_DESCRIPTION, "File properties");
		putValue(LONG_DESCRIPTION, "View the file properties");
		putValue(MNEMONIC_KEY, new Integer('p'));
		putValue(ACTION_COMMAND_KEY, "properties-command");
		putValue("MenuName", "Actions");
		putValue("OnMenuBar", new Boolean(true));
		putValue("MenuItemGroup", new Integer(90));
		putValue("MmenuItemWeight", new Integer(10));
		// When the flag is false, none of the three toolbar keys are stored at all; they are not
		// stored as false.
		if (onToolBar) {
			putValue("OnToolBar", new Boolean(true));
			putValue("ToolBarGroup", new Integer(60));
			putValue("ToolBarWeight", new Integer(10));
		}
		putValue("OnContextMenu", new Boolean(true));
		putValue("ContextMenuGroup", new Integer(20));
		putValue("ContextMenuWeight", new Integer(25));
		putValue("HideToolbarText", Boolean.FALSE);
	}
}
