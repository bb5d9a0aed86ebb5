/*
 * Stand-in for the maker's application framework action base (com.sshtools.appframework.actions.AbstractAppAction):
 * an AppAction with icon loading from IconStore.
 */
package com.sshtools.appframework.actions;

import com.sshtools.appframework.ui.IconStore;
import com.sshtools.ui.swing.AppAction;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class AbstractAppAction extends AppAction {

	private static final long serialVersionUID = 1L;

	public AbstractAppAction() {
	}

	public AbstractAppAction(String name, Icon icon) {
		putValue(NAME, name);
		putValue(SMALL_ICON, icon);
	}

	protected Icon loadIcon(String name, int size) {
		return IconStore.getInstance().getIcon(name, size);
	}

	/** Blank menu (16) and tool bar (24) icons where none is set, so the action lines up with those that have pictures. */
	protected void setEmptyIcons() {
		if (getValue(SMALL_ICON) == null)
			putValue(SMALL_ICON, new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)));
		if (getValue("ToolIcon") == null)
			putValue("ToolIcon", new ImageIcon(new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB)));
	}
}
