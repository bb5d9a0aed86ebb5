/*
 * Stand-in for the maker's application framework frame (com.sshtools.appframework.ui.SshToolsApplicationFrame):
 * a JFrame holding the application's panel; closing it ends the program once the panel agrees.
 */
package com.sshtools.appframework.ui;

import com.sshtools.appframework.api.SshToolsApplicationException;
import com.sshtools.appframework.api.ui.SshToolsApplicationContainer;
import com.sshtools.appframework.api.ui.SshToolsApplicationPanel;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class SshToolsApplicationFrame extends JFrame implements SshToolsApplicationContainer {

	private static final long serialVersionUID = 1L;

	public void init(SshToolsApplication application, final SshToolsApplicationPanel panel)
			throws SshToolsApplicationException {
		setTitle(application.getApplicationName());
		getContentPane().add(panel, BorderLayout.CENTER);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (panel.canClose() && panel.close())
					System.exit(0);
			}
		});
	}

	public void packContainer() {
		pack();
	}

	public void setContainerVisible(boolean visible) {
		if (visible && !isVisible())
			setLocationRelativeTo(null);
		setVisible(visible);
	}
}
