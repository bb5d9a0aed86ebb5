package com.sshtools.adjuva.client;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.maverick.ssh.SshSession;
import com.maverick.vfs.ssh.SftpFileProvider;
import com.maverick.vfs.ssh.SftpFileSystemConfigBuilder;
import com.sshtools.adjuva.client.filesharing.FileShare;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;

/**
 * The assisting side's link to the hub. A background thread keeps a line to the hub open for
 * customer ID lookups and tries again every few seconds when it cannot. Attaching opens one SSH
 * session to the customer, over a new hub connection, and the share command, the desktop port
 * forward and SFTP all run over that session.
 */
public class AssistSession implements UiContext.UiContextComponent {

	static final Log LOG = LogFactory.getLog(AssistSession.class);

	static final int RECONNECT_DELAY = 5000;
	static final int TIMEOUT = 10000;

	/* One "share files" line: the share name, then ':' and its launch URL */
	private static final Pattern SHARE_LINE = Pattern.compile("(.+):[a-zA-Z][a-zA-Z0-9+.-]*://.*");

	public enum State {
		STOPPED, STARTING, STARTED, CONNECTING, CONNECTED, ATTACHING, ATTACHED;

		public boolean isConnected() {
			return this == CONNECTED || this == ATTACHING || this == ATTACHED;
		}
	}

	/**
	 * Never called on the event thread.
	 */
	public interface Listener {
		void stateChanged(State oldState, State newState);
	}

	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	// Changes made on the event thread are told from here, in order.
	private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "AssistSessionEvents");
		t.setDaemon(true);
		return t;
	});
	// Held while listeners are told and while the share command runs, so a poll never overlaps
	// the one a state change starts.
	private final Object commandLock = new Object();
	private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
	private String host;
	private int port;
	private volatile boolean running;
	private Thread hubThread;
	private volatile Socket hub;
	private volatile Exception lastServerConnectionError;
	private volatile long nextAttempt;
	private volatile State state = State.STOPPED;
	private State hubState = State.STOPPED;
	private State attachState;
	private SshSession session;
	private String clientIdentifier;
	private char[] password;
	private DefaultFileSystemManager files;

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void configure(UiContext context) throws Exception {
		host = context.getConfiguration().getCallbackHost();
		port = context.getConfiguration().getCallbackPort();
		running = true;
		setHubState(State.STARTING);
		hubThread = new Thread(this::keepHubLine, "AssistSessionHub");
		hubThread.setDaemon(true);
		hubThread.start();
	}

	@Override
	public void deconfigure() throws Exception {
		disconnect();
	}

	private void keepHubLine() {
		setHubState(State.STARTED);
		while (running) {
			setHubState(State.CONNECTING);
			try (Socket s = new Socket()) {
				// Set at once, so disconnect() can end an attempt that waits for the hub.
				hub = s;
				if (!running)
					break;
				s.connect(new InetSocketAddress(host, port), TIMEOUT);
				s.setSoTimeout(TIMEOUT);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(),
						StandardCharsets.UTF_8));
				s.getOutputStream().write("OPERATOR\n".getBytes(StandardCharsets.UTF_8));
				if (!"OK".equals(in.readLine()))
					throw new IOException("The hub refused the connection.");
				s.setSoTimeout(0);
				if (!running)
					break;
				lastServerConnectionError = null;
				answers.clear();
				setHubState(State.CONNECTED);
				for (String line; (line = in.readLine()) != null;)
					answers.add(line);
				throw new IOException("The hub closed the connection.");
			} catch (IOException e) {
				hub = null;
				if (!running)
					break;
				LOG.warn("Connection to hub failed. " + e.getMessage());
				lastServerConnectionError = e;
				nextAttempt = System.currentTimeMillis() + RECONNECT_DELAY;
				setHubState(State.STARTED);
				try {
					Thread.sleep(RECONNECT_DELAY);
				} catch (InterruptedException ie) {
					break;
				}
			}
		}
		setHubState(State.STOPPED);
	}

	/**
	 * Stops reconnecting, ends any attachment and closes the line to the hub.
	 */
	public void disconnect() throws IOException {
		running = false;
		detach();
		Socket s = hub;
		if (s != null)
			s.close();
		if (hubThread != null)
			hubThread.interrupt();
		events.shutdown();
	}

	public boolean getIfCustomerIdExists(String id) throws IOException {
		synchronized (answers) {
			Socket s = hub;
			if (s == null || !isConnected())
				throw new IOException("Not connected to hub.");
			answers.clear();
			s.getOutputStream().write(("EXISTS " + id + "\n").getBytes(StandardCharsets.UTF_8));
			try {
				String answer = answers.poll(TIMEOUT, TimeUnit.MILLISECONDS);
				if (answer == null)
					throw new IOException("The hub did not answer.");
				return answer.equals("YES");
			} catch (InterruptedException e) {
				throw new IOException("Interrupted.", e);
			}
		}
	}

	/**
	 * A wrong password (or an ID that is not sharing) throws, and the state returns to connected.
	 */
	public SshSession attach(String id, char[] password) throws IOException {
		synchronized (this) {
			if (attachState != null || !hubState.isConnected())
				throw new IllegalStateException("Not connected to the hub, or already attached.");
			attachState = State.ATTACHING;
		}
		changed();
		Session s = null;
		SshSession attached = null;
		try {
			s = new JSch().getSession(id, host, port);
			s.setPassword(new String(password).getBytes(StandardCharsets.UTF_8));
			s.setConfig("StrictHostKeyChecking", "no");
			s.setConfig("PreferredAuthentications", "password");
			s.setSocketFactory(new HubSocketFactory(id));
			s.connect(TIMEOUT);
			DefaultFileSystemManager fsm = new DefaultFileSystemManager();
			fsm.addProvider("sftp", new SftpFileProvider());
			fsm.init();
			attached = new SshSession(s);
			synchronized (this) {
				session = attached;
				clientIdentifier = id;
				this.password = password.clone();
				files = fsm;
				attachState = State.ATTACHED;
			}
		} catch (JSchException e) {
			throw new IOException(String.valueOf(e.getMessage()).startsWith("Auth fail") ? "The password is incorrect"
					: (e.getCause() == null ? e : e.getCause()).getMessage(), e);
		} finally {
			if (attached == null) {
				if (s != null)
					s.disconnect();
				synchronized (this) {
					attachState = null;
				}
			}
			changed();
		}
		watch(s);
		return attached;
	}

	/* JSch does not tell when the customer's side closes the session, so a thread looks. */
	private void watch(final Session s) {
		Thread t = new Thread(() -> {
			try {
				while (s.isConnected())
					Thread.sleep(500);
				end(s);
			} catch (InterruptedException e) {
			}
		}, "AssistSessionWatch");
		t.setDaemon(true);
		t.start();
	}

	public void detach() {
		end(null);
	}

	/* Ends the attachment to the given session, or to any when null. */
	private void end(Session s) {
		DefaultFileSystemManager fsm;
		synchronized (this) {
			if (session == null || (s != null && session.getSession() != s))
				return;
			s = session.getSession();
			fsm = files;
			session = null;
			files = null;
			clientIdentifier = null;
			password = null;
			attachState = null;
		}
		s.disconnect();
		fsm.close();
		changed();
	}

	public synchronized String getClientIdentifier() {
		return clientIdentifier;
	}

	public synchronized char[] getPassword() {
		return password;
	}

	public synchronized Session getSshClient() {
		return session == null ? null : session.getSession();
	}

	/**
	 * The desktop's URI when the customer shares it, otherwise null.
	 */
	public URI getDesktopShareURI() throws IOException {
		for (String line : share("desktop")) {
			if (line.startsWith("enabled:"))
				return URI.create(line.substring("enabled:".length()));
		}
		return null;
	}

	/**
	 * The customer's enabled folders, each the folder mounted as /name on the customer's side.
	 */
	public List<FileShare> getShares() throws IOException {
		List<FileShare> shares = new ArrayList<>();
		String id;
		DefaultFileSystemManager fsm;
		synchronized (this) {
			id = clientIdentifier;
			fsm = files;
		}
		FileSystemOptions opts = new FileSystemOptions();
		SftpFileSystemConfigBuilder.getInstance().setSshClient(opts, getSshClient());
		for (String line : share("files")) {
			Matcher m = SHARE_LINE.matcher(line);
			if (m.matches()) {
				try {
					String uri = new URI("sftp", id, host, port, "/" + m.group(1), null, null).toASCIIString();
					shares.add(new FileShare(fsm.resolveFile(uri, opts), m.group(1), true));
				} catch (URISyntaxException e) {
					throw new IOException(e);
				}
			}
		}
		return shares;
	}

	/**
	 * Forwards a local port through the session to the desktop's host and port, and connects to
	 * it. The forward lasts as long as the session.
	 */
	public Socket getDesktopSocket(URI uri) throws IOException {
		Session s = getSshClient();
		if (s == null)
			throw new IOException("Not attached.");
		try {
			return new Socket("127.0.0.1", s.setPortForwardingL("127.0.0.1", 0, uri.getHost(), uri.getPort()));
		} catch (JSchException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/* Runs "share <resource>" on the customer's side and gives the lines it printed. */
	private List<String> share(String resource) throws IOException {
		Session s = getSshClient();
		if (s == null)
			throw new IOException("Not attached.");
		synchronized (commandLock) {
			ChannelExec exec = null;
			try {
				exec = (ChannelExec) s.openChannel("exec");
				exec.setCommand("share " + resource);
				ByteArrayOutputStream err = new ByteArrayOutputStream();
				exec.setErrStream(err);
				InputStream in = exec.getInputStream();
				exec.connect(TIMEOUT);
				String out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				// The exit status may follow the end of the output.
				for (long until = System.currentTimeMillis() + TIMEOUT; !exec.isClosed()
						&& System.currentTimeMillis() < until;)
					Thread.sleep(10);
				if (exec.getExitStatus() != 0)
					throw new IOException(String.format("share %s failed. %s", resource, err.toString(
							StandardCharsets.UTF_8).trim()));
				return out.lines().collect(java.util.stream.Collectors.toList());
			} catch (JSchException | InterruptedException e) {
				throw new IOException(e.getMessage(), e);
			} finally {
				if (exec != null)
					exec.disconnect();
			}
		}
	}

	public State getState() {
		return state;
	}

	public boolean isStarting() {
		return state == State.STARTING;
	}

	public boolean isStarted() {
		return state != State.STOPPED;
	}

	public boolean isConnecting() {
		return state == State.CONNECTING;
	}

	public boolean isConnected() {
		return state.isConnected();
	}

	public boolean isAttached() {
		return state == State.ATTACHED;
	}

	public Exception getLastServerConnectionError() {
		return lastServerConnectionError;
	}

	public long getRemainingTimeBeforeNextServerConnectionAttempt() {
		return Math.max(0, nextAttempt - System.currentTimeMillis());
	}

	private void setHubState(State newState) {
		synchronized (this) {
			hubState = newState;
		}
		changed();
	}

	/* An attachment, or an attempt at one, shows over the state of the hub line. */
	private void changed() {
		final State oldState;
		final State newState;
		synchronized (this) {
			oldState = state;
			newState = attachState != null ? attachState : hubState;
			state = newState;
		}
		if (oldState == newState)
			return;
		Runnable tell = () -> {
			synchronized (commandLock) {
				for (Listener l : listeners)
					l.stateChanged(oldState, newState);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			events.execute(tell);
		else
			tell.run();
	}

	/**
	 * JSch's socket: a new hub connection asking for the customer (ATTACH), which the hub then
	 * joins to the customer's SSH server.
	 */
	static class HubSocketFactory implements SocketFactory {
		private final String id;

		HubSocketFactory(String id) {
			this.id = id;
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(host, port), TIMEOUT);
				s.setSoTimeout(TIMEOUT);
				s.getOutputStream().write(("ATTACH " + id + "\n").getBytes(StandardCharsets.UTF_8));
				// Read byte by byte: what follows the answer is already the SSH server's.
				ByteArrayOutputStream line = new ByteArrayOutputStream();
				InputStream in = s.getInputStream();
				for (int b; (b = in.read()) != '\n';) {
					if (b == -1)
						throw new IOException("The hub closed the connection.");
					line.write(b);
				}
				if (!line.toString(StandardCharsets.UTF_8).trim().equals("OK"))
					throw new IOException("The Customer ID provided is incorrect, or not currently sharing");
				s.setSoTimeout(0);
				return s;
			} catch (IOException e) {
				s.close();
				throw e;
			}
		}

		@Override
		public InputStream getInputStream(Socket socket) throws IOException {
			return socket.getInputStream();
		}

		@Override
		public OutputStream getOutputStream(Socket socket) throws IOException {
			return socket.getOutputStream();
		}
	}
}
