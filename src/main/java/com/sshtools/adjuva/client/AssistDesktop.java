/*
 * Window that shows a remote desktop over an already-open socket, using the RFB display with this
 * class as its event handler. The constructor wraps the socket as the transport and applies
 * quality settings from the given preferences. The caller then calls connect to start the protocol
 * and disconnect to close the socket. While open, the window follows changes to the quality
 * preference and remembers where it was moved to; close only removes the preference listener.
 */
package com.sshtools.adjuva.client;

import com.sshtools.profile.AuthenticationException;
import com.sshtools.rfb.RFBContext;
import com.sshtools.rfb.RFBEncoding;
import com.sshtools.rfb.RFBEventHandler;
import com.sshtools.rfb.RFBTransport;
import com.sshtools.rfb.swing.SwingRFBDisplay;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssistDesktop extends JFrame implements RFBEventHandler, PreferenceChangeListener {
	
	static final Log LOG = LogFactory.getLog(AssistDesktop.class);
	private SwingRFBDisplay display;
	private RFBContext context;
	private RFBTransport transport;
	private JScrollPane scroller;
	private boolean disconnected;
	private boolean connected;
	private char[] password;
	private Preferences prefs; 

	public AssistDesktop(final Socket socket, final Preferences prefs, final char[] password) {
		super("Remote Desktop");

		this.prefs = prefs;
		this.password = password;

		// Setup the frame
		setIconImage(new ImageIcon(AdjuvaFrame.class.getResource("/adjuva.png")).getImage());
		context = new RFBContext();
		reconfigureFromPreferences();
		prefs.addPreferenceChangeListener(this);

		// Every call goes straight to the socket given to the constructor; the port and host name
		// are those of the socket's local end, not the remote peer.
		transport = new RFBTransport() {

			public int getPort() {
				return socket.getLocalPort();
			}

			public OutputStream getOutputStream() throws IOException {
				return socket.getOutputStream();
			}

			public InputStream getInputStream() throws IOException {
				return socket.getInputStream();
			}

			public String getHostname() {
				return socket.getLocalAddress().getHostAddress();
			}

			@Override
			public void close() throws IOException {
				socket.close();
			}
		};

		display = new SwingRFBDisplay();
		display.initialiseSession(transport, context, this);
		scroller = new JScrollPane(display);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scroller, BorderLayout.CENTER);

		setSize(800, 600);

		// The position is restored from windowX and windowY, defaulting to the top-left corner,
		// and is saved again on every move.
		setLocation(prefs.getInt("windowX", 0), prefs.getInt("windowY", 0));

		// Remember the window position
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent arg0) {
				prefs.putInt("windowX", getLocation().x);
				prefs.putInt("windowY", getLocation().y);
			}
		});
	}

	/**
	 * True only between connect and disconnect, and only while the engine itself also reports a
	 * connection.
	 */
	public boolean isConnected() {
		return connected && !disconnected && display.getEngine().isConnected();
	}

	public void connect() throws IOException, AuthenticationException {
		LOG.info("Connecting to desktop");
		display.getEngine().startRFBProtocol();
		connected = true;
	}

	public void disconnect() throws IOException {
		LOG.info("Disconnecting from desktop");
		try {
			// disconnected is set even if closing the socket throws.
			transport.close();
		} finally {
			disconnected = true;
		}
	}

	public String passwordAuthenticationRequired() {
		LOG.info("Password authentication requested");
		// A null or empty password yields null rather than an empty string.
		return password == null || password.length == 0 ? null : new String(
				password);
	}

	public void connected() {
		LOG.info("Connected to desktop");
	}

	public void disconnected() {
		LOG.info("Disconnected from desktop");
	}

	public void resized(int width, int height) {
		LOG.info("Desktop resized to " + width + " x " + height);
	}

	public void encodingChanged(RFBEncoding currentEncoding) {
	}

	public void close() {
		// Undoes the listener registration made in the constructor; disposing of the frame alone
		// leaves this listener registered with the preferences.
		prefs.removePreferenceChangeListener(this);
	}

	@Override
	public void preferenceChange(PreferenceChangeEvent evt) {
		// Only the quality key matters; a live session gets the new pixel format at once, plus a
		// full, non-incremental update of the visible display area so the picture is redrawn in
		// that format.
		if(evt.getKey().equals("quality")) {
			reconfigureFromPreferences();
			if(isConnected()) {
				try {
					display.getEngine().setPixelFormat();
					display.getEngine().requestFramebufferUpdate(0, 0, display.getWidth(), display.getHeight(), false);
				} catch (IOException e) {
					LOG.error("Failed to set new pixel format.", e);
				}
			}
		}
	}

	private void reconfigureFromPreferences() {
		context.setPreferredEncoding(16);
		// Quality 0 selects pixel format 1; quality 1, the default as on the slider, selects 4;
		// any other value selects 5.
		switch(prefs.getInt("quality", 1)) {
		case 0:
			context.setPixelFormat(1);
			break;
		case 1:
			context.setPixelFormat(4);
			break;
		default:
			context.setPixelFormat(5);
			break;
		}
		context.setScaleMode(0);
	}
}
