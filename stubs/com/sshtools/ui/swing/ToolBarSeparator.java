/*
 * Stand-in for the maker's Swing toolkit tool bar separator (com.sshtools.ui.swing.ToolBarSeparator).
 */
package com.sshtools.ui.swing;

import javax.swing.JToolBar;

public class ToolBarSeparator extends JToolBar.Separator {

	private static final long serialVersionUID = 1L;
}
