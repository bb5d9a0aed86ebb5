/*
 * Main window that, once the framework has placed the panel, sizes itself to its contents, sets
 * the bundled adjuva.png icon and cannot be shrunk below 470 by 370 pixels.
 */
package com.sshtools.adjuva.client;

import com.sshtools.appframework.api.SshToolsApplicationException;
import com.sshtools.appframework.api.ui.SshToolsApplicationPanel;
import com.sshtools.appframework.ui.SshToolsApplication;
import com.sshtools.appframework.ui.SshToolsApplicationFrame;

import java.awt.Dimension;

import javax.swing.ImageIcon;

/**
 * Adjuva main window
 */
public class AdjuvaFrame extends SshToolsApplicationFrame {
	@Override
	public void init(SshToolsApplication application, SshToolsApplicationPanel panel) throws SshToolsApplicationException {
		super.init(application, panel);
		packContainer();
		setIconImage(new ImageIcon(AdjuvaFrame.class.getResource("/adjuva.png")).getImage());
		setMinimumSize(new Dimension(470, 370));
	}
}
