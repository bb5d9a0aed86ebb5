/*
 * Stand-in for the maker's Swing toolkit tool bar (com.sshtools.ui.swing.ActionToolBar): a JToolBar laid
 * out in one MigLayout row, where a component added with the "grow" constraint takes the spare width.
 */
package com.sshtools.ui.swing;

import java.awt.Component;

import javax.swing.JToolBar;

import net.miginfocom.swing.MigLayout;

public class ActionToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	public ActionToolBar() {
		setLayout(new MigLayout("ins 1, gap 1, hidemode 3, aligny center"));
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, "grow".equals(constraints) ? "growx, pushx" : constraints, index);
	}
}
