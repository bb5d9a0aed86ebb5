/*
 * Stand-in for the maker's Swing toolkit menu action type (com.sshtools.ui.swing.MenuAction): marks an action
 * whose "menu" value is a whole menu rather than a single item.
 */
package com.sshtools.ui.swing;

public interface MenuAction {
}
