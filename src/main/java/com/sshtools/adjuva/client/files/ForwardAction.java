/*
 * Sets up a navigation action labelled "Forward" with the go-next icon at 16 and 24 pixels, placed
 * in the Navigate menu and on the toolbar. Subclasses supply what the action does.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public abstract class ForwardAction extends AbstractAppAction {

  private final static long serialVersionUID = 1L;

  public ForwardAction() {
    putValue(Action.NAME, "Forward");
    putValue(Action.SMALL_ICON, loadIcon("go-next", 16));
    putValue("ToolIcon", loadIcon("go-next", 24));
    putValue(Action.SHORT_DESCRIPTION, "Go Forward");
    putValue(Action.LONG_DESCRIPTION, "Goes forward to the next directory");
    putValue(Action.MNEMONIC_KEY, new Integer('f'));
    putValue(Action.ACTION_COMMAND_KEY, "forward-command");
    putValue("MenuName", "Navigate");
    putValue("OnMenuBar", new Boolean(true));
    // Group and weight numbers fix where the action sits among the other navigation actions in the
    // menu and on the toolbar; HomeAction uses menu group 90 and toolbar weight 50 in the same
    // toolbar group 45.
    putValue("MenuItemGroup", new Integer(85));
    putValue("MmenuItemWeight", new Integer(0));
    putValue("OnToolBar", new Boolean(true));
    putValue("ToolBarGroup", new Integer(45));
    putValue("ToolBarWeight", new Integer(20));
    // Alt+Right triggers the action from the keyboard.
    putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
        KeyEvent.VK_RIGHT, InputEvent.ALT_MASK));


  }
}
