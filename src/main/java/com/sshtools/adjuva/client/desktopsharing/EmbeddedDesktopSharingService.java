/*
 * Serves the desktop from an in-process RFB server. configure must run before enable or
 * getMonitorCount, since it builds the display driver chain and the windowed driver used for
 * monitor selection. enable picks a port, sets the monitor, initialises the server and runs it on
 * its own thread; the service counts as enabled while server is non-null. When start returns, the
 * thread clears server and stops the transport factory, and disable waits on that thread so the
 * state is settled when it returns.
 */
package com.sshtools.adjuva.client.desktopsharing;

import com.sshtools.adjuva.client.Configuration;
import com.sshtools.adjuva.client.HubConnectionManager;
import com.sshtools.adjuva.client.UiContext;
import com.sshtools.rfbserver.DisplayDriver;
import com.sshtools.rfbserver.RFBServer;
import com.sshtools.rfbserver.RFBServerConfiguration;
import com.sshtools.rfbserver.drivers.CopyRectDisplayDriver;
import com.sshtools.rfbserver.drivers.DamageScannerDriver;
import com.sshtools.rfbserver.drivers.RobotDisplayDriver;
import com.sshtools.rfbserver.drivers.WindowOutlineDisplayDriver;
import com.sshtools.rfbserver.drivers.WindowedDisplayDriver;
import com.sshtools.rfbserver.transport.ServerSocketRFBServerTransportFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EmbeddedDesktopSharingService extends AbstractDesktopSharingService implements RFBServerConfiguration {

	static final Log LOG = LogFactory.getLog(EmbeddedDesktopSharingService.class);

	/**
	 * Stays -1 until the first enable picks a port, which later enables reuse.
	 */
	private int port = -1;
	private boolean stopping;
	private HubConnectionManager conx;
	private Configuration config;
	private DisplayDriver baseDriver;
	private WindowedDisplayDriver wdd;
	private DisplayDriver driver;
	private ServerSocketRFBServerTransportFactory fact;
	private RFBServer server;
	private Thread thread;

	@Override
	public String getSchemeName() {
		// Built from the local host address and the chosen port, so before the first enable the
		// port part reads -1.
		return "local-sshvnc://" + getAddress() + ":" + port;
	}

	@Override
	public void enable() throws IOException {
		if (isEnabled()) {
			throw new IllegalStateException("Already enabled");
		}

		// Binding to null takes a free ephemeral port; the socket is closed so the RFB transport
		// can bind that port itself.
		while (port < 0) {
			ServerSocket s = new ServerSocket();
			s.bind(null);
			port = s.getLocalPort();
			s.close();
		}
		
		int mc = getMonitorCount();
		// The configured monitor is applied only with more than one monitor and an index from 0 to
		// mc-1. Otherwise all monitors are shared (-1), whatever an earlier enable chose.
		wdd.setMonitor(-1);
		if(mc > 1) {
			int mon = config.getMonitorToShare();
			if(mon > -1 && mon < mc) {
				wdd.setMonitor(mon);
			}
		}

		fact = new ServerSocketRFBServerTransportFactory();
		fact.init(this);
		server = new RFBServer(this, driver);
		try {
			// IOExceptions pass through unchanged, and anything else is wrapped in one.
			server.init(fact);
		} catch(IOException ioe) {
			throw ioe;
		} catch (Exception e) {
			throw new IOException(e);
		}
		thread = new Thread("RFBServer") {
			@Override
			public void run() {
				try {
					// start blocks for the life of the server, so the finally block runs only once
					// it ends or fails.
					server.start();
				} catch (IOException e) {
					LOG.error("Failed to start RFB server.", e);
				} finally {
					// Clearing server makes isEnabled false, allowing a later enable.
					server = null;
					if(fact.isStarted()) {
						fact.stop();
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
		server.stop();
		try {
			// Joining waits for the thread's cleanup, so isEnabled is already false when disable
			// returns.
			thread.join();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	@Override
	public boolean isEnabled() {
		return server != null;
	}

	@Override
	public void configure(UiContext uiContext) throws Exception {
		conx = uiContext.getConnectionManager();
		config = uiContext.getConfiguration();
		// The robot driver is the base; the windowed driver (kept as wdd) wraps it, then the
		// damage scanner, window outline and copy-rect drivers wrap in turn, and driver ends as
		// the outermost.
		baseDriver = driver = new RobotDisplayDriver();
		driver = wdd = new WindowedDisplayDriver(baseDriver);
		driver =  new DamageScannerDriver(driver, true);
		driver =  new WindowOutlineDisplayDriver(driver);
		driver =  new CopyRectDisplayDriver(driver);
	}

	@Override
	public int getMonitorCount() {
		return wdd.getMonitorCount();
	}
	
	@Override
	public void deconfigure() throws Exception {
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public int getListenBacklog() {
		// A backlog of 1 queues at most one pending connection.
		return 1;
	}

	@Override
	public String getAddress() {
		try {
			// Falls back to the loopback address when the local host name cannot be resolved.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return "127.0.0.1";
		}
	}

	@Override
	public String getDesktopName() {
		return "Adjuva";
	}

}
