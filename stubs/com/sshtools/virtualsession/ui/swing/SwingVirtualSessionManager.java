/*
 * Stand-in for the maker's Swing virtual session manager: a panel that holds virtual sessions.
 * Adding a session hands it this manager (init) and, when it is a component, places it in the
 * panel's centre (the last one added fills it); removing takes it out again.
 */
package com.sshtools.virtualsession.ui.swing;

import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionManager;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class SwingVirtualSessionManager extends JPanel implements VirtualSessionManager {

	private static final long serialVersionUID = 1L;

	public SwingVirtualSessionManager() {
		super(new BorderLayout());
	}

	public void addVirtualSession(VirtualSession session) {
		session.init(this);
		if (session instanceof Component) {
			add((Component) session, BorderLayout.CENTER);
			revalidate();
		}
	}

	public void removeVirtualSession(VirtualSession session) {
		if (session instanceof Component) {
			remove((Component) session);
			revalidate();
			repaint();
		}
	}
}
