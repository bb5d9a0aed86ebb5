/*
 * Stand-in for the maker's application framework panel (com.sshtools.appframework.api.ui.SshToolsApplicationPanel):
 * the application's content, asked before its window closes.
 */
package com.sshtools.appframework.api.ui;

import javax.swing.JPanel;

public abstract class SshToolsApplicationPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Whether the panel may go now. */
	public abstract boolean canClose();

	/** Lets the panel go; false keeps it open. */
	public abstract boolean close();
}
