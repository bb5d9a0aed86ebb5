/*
 * Sets up a navigation action labelled "Home Directory" with the go-home icon at 16 and 24 pixels,
 * placed in the Navigate menu and on the toolbar. Subclasses supply the actual move to the home
 * directory.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.actions.AbstractAppAction;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public abstract class HomeAction extends AbstractAppAction {

  public HomeAction() {
      putValue(Action.NAME, "Home Directory");
      putValue(Action.SMALL_ICON, loadIcon("go-home", 16));
      putValue("ToolIcon", loadIcon("go-home", 24));
      putValue(Action.SHORT_DESCRIPTION, "Go to my home directory");
      putValue(Action.LONG_DESCRIPTION, "Go to my home directory");
      putValue(Action.MNEMONIC_KEY, new Integer('h'));
      putValue(Action.ACTION_COMMAND_KEY, "home-command");
      putValue("MenuName", "Navigate");
      putValue("OnMenuBar", new Boolean(true));
      putValue("MenuItemGroup", new Integer(90));
      putValue("MmenuItemWeight", new Integer(0));
      putValue("OnToolBar", new Boolean(true));
      // Shares toolbar group 45 with ForwardAction; its weight of 50 against Forward's 20 decides
      // their order within that group.
      putValue("ToolBarGroup", new Integer(45));
      putValue("ToolBarWeight", new Integer(50));
      // Alt+Home triggers the action from the keyboard.
      putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_HOME,
          InputEvent.ALT_MASK));
  }

}
