/*
 * Acts as a virtual-session manager that keeps its sessions in a list in the same order as the
 * tabs of a tabbed pane. The pane is placed in a separately created frame. Connection state is
 * only a pair of flags set by connect and disconnect. The window position is read from the given
 * Preferences at construction and written back each time the component moves. Several of the
 * manager callbacks return fixed values or do nothing.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.URI;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionManagerListener;
import com.sshtools.virtualsession.ui.swing.SwingVirtualSessionManager;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilesWindow extends SwingVirtualSessionManager {

	static final Log LOG = LogFactory.getLog(FilesWindow.class);

	private boolean disconnected;

	private List<VirtualSession> sessions = new ArrayList<VirtualSession>();

	private boolean connected;

	private JTabbedPane tabs;
	private List<VirtualSessionManagerListener> listeners = new ArrayList<VirtualSessionManagerListener>();
	private JFrame frame;

	public FilesWindow(Socket socket, final Preferences prefs) {
		tabs = new JTabbedPane();
		frame = new JFrame("Remote Desktop");
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(tabs, BorderLayout.CENTER);
		setSize(800, 600);
		// Restores the last saved position from the "windowX" and "windowY" preference keys, using
		// 0,0 when nothing has been stored yet.
		setLocation(prefs.getInt("windowX", 0), prefs.getInt("windowY", 0));
		addComponentListener(new ComponentAdapter() {
			// Saves the position on every move, so the next window created with the same
			// Preferences node opens where this one was left.
			public void componentMoved(ComponentEvent e) {
				prefs.putInt("windowX", getLocation().x);
				prefs.putInt("windowY", getLocation().y);
			}
		});
	}

	/**
	 * True only between connect() and disconnect(), and while the disconnected flag is unset.
	 */
	public boolean isConnected() {
		return connected && !disconnected;
	}

	public void connect() throws IOException, AuthenticationException {
		LOG.info("Connecting to file shares");
		// Only sets the flag; no connection is opened here, and the disconnected flag still has to
		// be unset for isConnected to report true.
		connected = true;
	}

	public void disconnect() throws IOException {
		LOG.info("Disconnecting from shares");
		connected = false;
	}

	public boolean containsVirtualSession(VirtualSession virtualSession) {
		return sessions.contains(virtualSession);
	}

	public int getVirtualSessionCount() {
		return sessions.size();
	}

	public VirtualSession getSelectedVirtualSession() {
		// Maps the selected tab to a session by position, so tabs and sessions must stay in the
		// same order; with no tab selected the index is -1 and get throws
		// IndexOutOfBoundsException.
		return sessions.get(tabs.getSelectedIndex());
	}

	public int getSelectedVirtualSessionIndex() {
		return 0;
	}

	public VirtualSession getVirtualSession(int i) {
		return sessions.get(i);
	}

	public void setSelectedVirtualSession(VirtualSession vs) {
		// A session that is not in the list gives index -1, and on a JTabbedPane that clears the
		// selection.
		tabs.setSelectedIndex(sessions.indexOf(vs));
	}

	public void addVirtualSessionManagerListener(
			VirtualSessionManagerListener listener) {
		listeners.add(listener);
	}

	public void removeVirtualSessionManagerListener(
			VirtualSessionManagerListener listener) {
		listeners.remove(listener);
	}

	public Enumeration virtualSessions() {
		// Enumerates a copy of the list, so later adds or removes do not affect an enumeration
		// already handed out.
		return new Vector<VirtualSession>(sessions).elements();
	}

	public URI getEmbeddedClientTicketURI() {
		return null;
	}

	public void showContextMenu(VirtualSession virtualSession, JComponent c,
			int x, int y) {

	}


	public void setAvailableActions() {

	}

	public void rebuildActionComponents() {

	}

}
