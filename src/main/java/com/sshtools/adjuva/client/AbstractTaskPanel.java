/*
 * Base Swing panel for one task mode of the main window; its constructors only pass layout and
 * buffering choices on to JPanel.
 */
package com.sshtools.adjuva.client;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public abstract class AbstractTaskPanel extends JPanel implements UiContext.UiContextComponent {

	public AbstractTaskPanel() {
	}

	public AbstractTaskPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	public AbstractTaskPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	public AbstractTaskPanel(LayoutManager layout) {
		super(layout);
	}

	/**
	 * AdjuvaPanel.setAvailableActions forwards here to the mode currently shown.
	 */
	public abstract void setAvailableActions();
}
