/*
 * Declares how the Back navigation action is presented. It sets the name, go-previous icons at 16
 * and 24 pixels, short and long descriptions, the mnemonic b and an Alt+Left accelerator. It also
 * places the action in group 85 of the Navigate menu and in tool-bar group 45 with weight 10, with
 * its text hidden on the tool bar. Subclasses provide the actual move back.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public abstract class BackAction extends AbstractAppAction {
	private static final long serialVersionUID = 1L;

	public BackAction() {
		putValue(Action.NAME, "Back");
		putValue(SMALL_ICON, loadIcon("go-previous", 16)); //$NON-NLS-1$
		putValue("ToolIcon", loadIcon("go-previous", 24)); //$NON-NLS-1$ //$NON-NLS-2$
		putValue(Action.SHORT_DESCRIPTION, "Go Back");
		putValue(Action.LONG_DESCRIPTION, "Moves back to the previous directory");
		putValue(MNEMONIC_KEY, new Integer('b'));
		putValue(Action.ACTION_COMMAND_KEY, "back-command"); //$NON-NLS-1$
		putValue("MenuName", "Navigate"); //$NON-NLS-1$ //$NON-NLS-2$
		putValue("OnMenuBar", new Boolean(true)); //$NON-NLS-1$
		putValue("MenuItemGroup", new Integer(85)); //$NON-NLS-1$
		putValue("MmenuItemWeight", new Integer(0)); //$NON-NLS-1$
		putValue("OnToolBar", new Boolean(true)); //$NON-NLS-1$
		putValue("ToolBarGroup", new Integer(45)); //$NON-NLS-1$
		putValue("ToolBarWeight", new Integer(10)); //$NON-NLS-1$
		putValue("HideToolbarText", new Boolean(true)); //$NON-NLS-1$
		putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK));
	}
	
}
