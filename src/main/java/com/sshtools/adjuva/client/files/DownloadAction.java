/*
 * Abstract Swing action that holds only the display settings for the download command: its name,
 * descriptions, the 'c' mnemonic, the "copyto-command" command key, and its menu bar and context
 * menu placement. Empty icons are set instead of images. Subclasses supply what happens when it is
 * invoked.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public abstract class DownloadAction extends AbstractAppAction {
	
	private static final long serialVersionUID = 1L;

	public DownloadAction() {
		putValue(Action.NAME, "Download");
		putValue(SHORT_DESCRIPTION, "Download files from the remote filesystem");
		putValue(LONG_DESCRIPTION, "Download files from the remote filesystem");
		putValue(MNEMONIC_KEY, new Integer('c'));
		putValue(ACTION_COMMAND_KEY, "copyto-command");
		putValue("MenuName", "Actions");
		putValue("OnMenuBar", new Boolean(true));
		putValue("MenuItemGroup", new Integer(10));
		putValue("MmenuItemWeight", new Integer(10));
		// The OR of both masks binds Ctrl+Shift+Down.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 
				ActionEvent.SHIFT_MASK
				| ActionEvent.CTRL_MASK));
		putValue("OnContextMenu", new Boolean(true));
		putValue("ContextMenuGroup", new Integer(15));
		putValue("ContextMenuWeight", new Integer(20));
		setEmptyIcons();
	}	
}
