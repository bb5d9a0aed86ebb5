/*
 * Configures a Swing action for uploading files to the remote filesystem. The constructor only
 * stores display, menu, context-menu and icon properties through putValue, and the abstract
 * subclass supplies the upload behaviour. The application framework reads the string keys, such as
 * "MenuName" and "ContextMenuGroup", when it places the action.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public abstract class UploadAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public UploadAction() {
		putValue(Action.NAME, "Upload");
		putValue(Action.SMALL_ICON, loadIcon("document-send", 16));
		putValue("ToolIcon", loadIcon("document-send", 24));
		putValue(Action.SHORT_DESCRIPTION, "Add files to the remote filesystem");
		putValue(Action.LONG_DESCRIPTION, "Add a selection of files to the remote filesystem");
		// The mnemonic is stored as the char code of lowercase 't', boxed as an Integer.
		putValue(Action.MNEMONIC_KEY, new Integer('t'));
		putValue(Action.ACTION_COMMAND_KEY, "add-command");
		putValue("MenuName", "Actions");
		putValue("OnMenuBar", new Boolean(true));
		putValue("MenuItemGroup", new Integer(10));
		putValue("MmenuItemWeight", new Integer(20));
		// The accelerator is Ctrl+Shift+Up.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_MASK|KeyEvent.SHIFT_MASK));
		putValue("OnContextMenu", new Boolean(true));
		putValue("ContextMenuGroup", new Integer(15));
		putValue("ContextMenuWeight", new Integer(10));
		setEmptyIcons();
	}

}
