/*
 * Sets up a toolbar action that switches between location entry methods, using the input-keyboard
 * icon at 16 and 24 pixels and Ctrl+L as its shortcut. Subclasses supply the switching itself.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public abstract class LocationEntryAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public LocationEntryAction() {
		putValue(Action.NAME, "Location Entry");
		putValue(Action.SMALL_ICON, loadIcon("input-keyboard", 16));
		putValue("ToolIcon", loadIcon("input-keyboard", 24));
		putValue(Action.SHORT_DESCRIPTION, "Swith location entry");
		putValue(Action.LONG_DESCRIPTION,
				"Switch between location entry methods");
		putValue(Action.MNEMONIC_KEY, new Integer('b'));
		putValue(Action.ACTION_COMMAND_KEY, "location-entry");
		// The values are autoboxed rather than wrapped by hand as in the other actions;
		// "HideToolbarText" set to false keeps the label shown next to the toolbar icon.
		putValue("OnToolBar", true);
		putValue("ToolBarGroup", 85);
		putValue("ToolBarWeight", 10);
		putValue("HideToolbarText", false);
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L,
				KeyEvent.CTRL_MASK));
	}

}
