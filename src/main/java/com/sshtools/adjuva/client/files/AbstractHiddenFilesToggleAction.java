/*
 * Sets up a View-menu toggle for showing hidden files. It gives the toggle a Ctrl+H accelerator, a
 * localized name and descriptions, and placement hints that put it on the menu bar but not the
 * tool bar. Its starting checked state is passed in, and subclasses supply what happens when it is
 * toggled.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.EmptyIcon;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public abstract class AbstractHiddenFilesToggleAction extends AppAction {

    public AbstractHiddenFilesToggleAction(boolean showHiddenFiles) {
        putValue(Action.NAME, Messages.getString("HiddenFilesToggleAction.Name")); //$NON-NLS-1$
        // A blank 16 by 16 icon is set in place of a picture.
        putValue(Action.SMALL_ICON, new EmptyIcon(16, 16));
        putValue(Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK));
        putValue(Action.ACTION_COMMAND_KEY, "hiddenFilesToggle-command"); //$NON-NLS-1$
        putValue(Action.SHORT_DESCRIPTION, Messages.getString("HiddenFilesToggleAction.ShortDesc")); //$NON-NLS-1$
        putValue(Action.LONG_DESCRIPTION, Messages.getString("HiddenFilesToggleAction.LongDesc")); //$NON-NLS-1$
        putValue("OnMenuBar", true); //$NON-NLS-1$
        putValue("OnToolBar", false); //$NON-NLS-1$
        putValue("MenuName", "View"); //$NON-NLS-1$ //$NON-NLS-2$
        putValue("MenuItemGroup", 40); //$NON-NLS-1$
        putValue("MmenuItemWeight", 0); //$NON-NLS-1$
        putValue("IsToggleButton", true); //$NON-NLS-1$
        // The checked state starts from the constructor argument rather than from a fixed value.
        putValue("IsSelected", showHiddenFiles); //$NON-NLS-1$
    }

}
