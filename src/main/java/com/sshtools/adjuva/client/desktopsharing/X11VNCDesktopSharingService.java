/*
 * Shares the desktop by running an external x11vnc process restricted to localhost on a freshly
 * chosen port. enable first kills any running x11vnc, then waits about ten seconds at most for the
 * new one to accept a connection before recording it as the running process. A reader thread
 * copies its output to stdout, and when x11vnc exits it clears process, which is what isEnabled
 * checks. configure must run before enable because the configured monitor is read during startup,
 * and disable closes the output, terminates the process and joins the reader thread.
 */
package com.sshtools.adjuva.client.desktopsharing;

import com.maverick.util.IOUtil;
import com.sshtools.adjuva.client.Configuration;
import com.sshtools.adjuva.client.HubConnectionManager;
import com.sshtools.adjuva.client.UiContext;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class X11VNCDesktopSharingService extends AbstractDesktopSharingService {

	static final Log LOG = LogFactory.getLog(X11VNCDesktopSharingService.class);

	private int port;
	private Process process;
	private Thread thread;
	private boolean stopping;
	private HubConnectionManager conx;
	private Configuration config;

	@Override
	public String getSchemeName() {
		return "local-sshvnc://localhost:" + port;
	}

	@Override
	public void enable() throws IOException {
		if (isEnabled()) {
			throw new IllegalStateException("Already enabled");
		}
		doEnable();
	}

	private void doEnable() throws IOException {

		// Kill any x11vnc that is already running
		ProcessBuilder bui = new ProcessBuilder("killall", "x11vnc");
		bui.redirectError(ProcessBuilder.Redirect.INHERIT);
		bui.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		bui.redirectInput(ProcessBuilder.Redirect.INHERIT);
		Process p = bui.start();
		try {
			// An interrupt here is ignored and startup continues.
			p.waitFor();
		} catch (InterruptedException e1) {
		}

		// Reset so each enable chooses a new free port.
		port = -1;
		while (port < 0) {
			ServerSocket s = new ServerSocket();
			s.bind(null);
			// The port found free is passed to -autoport, to -rfbport and to the start probe.
			port = s.getLocalPort();
			s.close();
		}

		LOG.info("Will start VNC server on " + port);

		List<String> args = new ArrayList<>(Arrays.asList("x11vnc", "-localhost", "-forever", "-repeat", "-noipv6", "-autoport", String.valueOf(port), "-rfbport", String.valueOf(port)));
		int mc = getMonitorCount();
		// With two monitors and monitor 1 configured this adds "-clip xinerama1"; a configured
		// monitor of 2, or a single monitor, shares the whole desktop.
		if(mc > 1) {
			int mon = config.getMonitorToShare();
			if(mon > -1 && mon < mc) {
				args.add("-clip");
				args.add("xinerama" + mon);
			}
		}
		ProcessBuilder pb = new ProcessBuilder(args);
		pb.redirectErrorStream(true);
		// Kept apart from process until the server listens, so the service counts as enabled only
		// then, and a failed start leaves it disabled.
		final Process started = pb.start();
		final InputStream in = started.getInputStream();

		stopping = false;

		// Wait for the server to start
		Socket s = null;
		// Up to 10 connection attempts with a one second sleep after each failure; s stays null if
		// none succeeds.
		for (int i = 0; i < 10; i++) {
			try {
				s = new Socket("localhost", port);
				s.close();
				break;
			} catch (Exception e) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					// The half-started process is killed so an interrupt leaves nothing running
					// and the service disabled.
					started.destroyForcibly();
					throw new IOException(e1);
				}
			}
		}

		if (s == null) {
			started.destroyForcibly();
			throw new IOException("Desktop server did not start.");
		}
		process = started;

		thread = new Thread(getClass().getSimpleName() + "Thread") {
			public void run() {
				try {
					IOUtil.copy(in, System.out);
				} catch (IOException ioe) {
					// Closing the stream during disable causes this error, so it is logged only
					// when not stopping.
					if (!stopping) {
						LOG.error("I/O error while running x11vnc.", ioe);
					}
				} finally {
					try {
						// Reaches the exit status even when copying ended in an error.
						int ret = process.waitFor();
						LOG.info("x11vnc exited with status " + ret);
					} catch (InterruptedException e) {
						LOG.error("x11vnc interrupted.", e);
					} finally {
						// Clearing process is what makes isEnabled false after x11vnc exits.
						process = null;
					}
				}
			}
		};
		thread.start();
	}

	@Override
	public void disable() throws IOException {
		if (!isEnabled()) {
			throw new IllegalStateException("Not enabled.");
		}
		stopping = true;
		try {
			// Closing the stream ends the reader thread's copy; failure to close is ignored.
			process.getInputStream().close();
		} catch (IOException ioe) {
		}
		// Held locally because the reader thread may set process to null once x11vnc exits.
		Process p = process;
		p.destroy();
		try {
			if (!p.waitFor(5, TimeUnit.SECONDS)) {
				// x11vnc can hang in its TERM handler; then it is killed.
				p.destroyForcibly();
				p.waitFor();
			}
			// The reader thread clears process once x11vnc has exited.
			thread.join();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	@Override
	public boolean isEnabled() {
		return process != null;
	}

	@Override
	public void deconfigure() throws Exception {
	}

	@Override
	public void configure(UiContext uiContext) throws Exception {
		conx = uiContext.getConnectionManager();
		config = uiContext.getConfiguration();
	}

	@Override
	public int getMonitorCount() {
        // The monitor count is the number of AWT screen devices.
        GraphicsEnvironment g = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice devices[] = g.getScreenDevices();
        return devices.length;
	}
}
