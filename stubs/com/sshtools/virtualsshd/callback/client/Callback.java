/*
 * Stand-in for the maker's callback client: an embedded SSH server (Apache MINA SSHD on 127.0.0.1)
 * reached through the hub. It connects out to the hub (CALLBACK <id>), and for every CONNECT <n>
 * opens DATA <n> and pipes it to the SSH server. The SSH server checks the callback's password,
 * runs the registered shell commands over exec, serves the mounts over SFTP and forwards
 * direct-tcpip. A lost or refused hub connection is retried every few seconds while started.
 */
package com.sshtools.virtualsshd.callback.client;

import com.sshtools.server.vshell.ShellCommand;
import com.sshtools.server.vshell.VirtualProcess;
import com.sshtools.virtualsshd.hub.Hub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.VFS;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.command.CommandFactory;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpFileSystemAccessor;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemProxy;

public class Callback {

	public enum CallbackState {
		STOPPED, STARTING, STARTED, CONNECTING, CONNECTED, ATTACHING, ATTACHED, STOPPING
	}

	public interface Listener {
		void stateChanged(CallbackState oldState, CallbackState newState);
	}

	static final Log LOG = LogFactory.getLog(Callback.class);
	static final long RETRY_INTERVAL = 5000;

	private final String host;
	private final int port;
	private final Preferences node;
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	private final Map<String, String> mounts = new LinkedHashMap<>();
	private final List<Class<? extends ShellCommand>> commandClasses = new CopyOnWriteArrayList<>();
	private final Set<Session> attachedSessions = ConcurrentHashMap.newKeySet();
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private volatile CallbackState state = CallbackState.STOPPED;
	private volatile Exception lastServerConnectionError;
	private volatile long nextServerConnectionAttempt;
	private String memo;
	private long timeToLive;
	private boolean persistent;
	private boolean persistentClientDetails;
	private boolean stayConnected;
	private String clientIdentifier;
	private char[] password;
	private SshServer sshd;
	private Path root;
	private volatile Thread hubThread;
	private volatile Socket control;
	private int sshPort;
	private final Map<Class<?>, ShellCommand> commands = new ConcurrentHashMap<>();

	public Callback(String host, int port, Preferences node) {
		this.host = host;
		this.port = port;
		this.node = node;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setTimeToLive(long timeToLive) {
		this.timeToLive = timeToLive;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public void setPersistentClientDetails(boolean persistentClientDetails) {
		this.persistentClientDetails = persistentClientDetails;
	}

	public void setStayConnected(boolean stayConnected) {
		this.stayConnected = stayConnected;
	}

	/* Shell commands run by exec; each is created when first asked for, by its no-argument constructor */
	public void registerCommand(Class<? extends ShellCommand> commandClass) {
		commandClasses.add(commandClass);
	}

	public synchronized String getClientIdentifier() {
		if (persistentClientDetails && clientIdentifier == null)
			clientIdentifier = node.get("clientIdentifier", null);
		if (clientIdentifier == null) {
			SecureRandom r = new SecureRandom();
			StringBuilder b = new StringBuilder().append(1 + r.nextInt(9));
			for (int i = 0; i < 8; i++)
				b.append(r.nextInt(10));
			setClientIdentifier(b.toString());
		}
		return clientIdentifier;
	}

	public synchronized void setClientIdentifier(String clientIdentifier) {
		this.clientIdentifier = clientIdentifier;
		if (persistentClientDetails)
			node.put("clientIdentifier", clientIdentifier);
	}

	public String getCallbackId() {
		return getClientIdentifier();
	}

	public synchronized char[] getPassword() {
		if (persistentClientDetails && password == null) {
			String p = node.get("password", null);
			password = p == null ? null : p.toCharArray();
		}
		return password;
	}

	public synchronized void setPassword(char[] password) {
		this.password = password;
		if (persistentClientDetails)
			node.put("password", new String(password));
	}

	public CallbackState getState() {
		return state;
	}

	public boolean isStarting() {
		return state == CallbackState.STARTING;
	}

	public boolean isStarted() {
		return state != CallbackState.STOPPED && state != CallbackState.STOPPING;
	}

	public boolean isConnecting() {
		return state == CallbackState.CONNECTING;
	}

	public boolean isConnected() {
		return state == CallbackState.CONNECTED || state == CallbackState.ATTACHING || state == CallbackState.ATTACHED;
	}

	public boolean isAttached() {
		return state == CallbackState.ATTACHED;
	}

	/* Started in this run, or (when persistent) in an earlier one that has not expired yet */
	public boolean isCallbackStarted() {
		return isStarted() || (persistent && node.getLong("started", 0) != 0 && !isExpired());
	}

	public boolean isExpired() {
		long started = node.getLong("started", 0);
		return started != 0 && timeToLive > 0 && System.currentTimeMillis() > started + timeToLive;
	}

	public Exception getLastServerConnectionError() {
		return lastServerConnectionError;
	}

	public long getRemainingTimeBeforeNextServerConnectionAttempt() {
		return Math.max(0, nextServerConnectionAttempt - System.currentTimeMillis());
	}

	public synchronized void mount(String path, String uri) throws IOException {
		mounts.put(path, uri);
		if (root != null)
			link(path, uri);
	}

	public synchronized void unmount(String path) throws IOException {
		mounts.remove(path);
		if (root != null)
			Files.deleteIfExists(root.resolve(path.substring(1)));
	}

	public synchronized boolean isMounted(String path) {
		return mounts.containsKey(path);
	}

	public void sendMessage(String message) {
		Socket s = control;
		if (s == null)
			return;
		try {
			Hub.writeLine(s, "MESSAGE " + message);
		} catch (IOException e) {
			// the hub connection loop notices
		}
	}

	public synchronized void startCallback() throws IOException {
		if (state != CallbackState.STOPPED)
			return;
		setState(CallbackState.STARTING);
		try {
			root = Files.createTempDirectory("callback");
			for (Map.Entry<String, String> m : mounts.entrySet()) {
				try {
					link(m.getKey(), m.getValue());
				} catch (IOException e) {
					LOG.warn("Failed to mount " + m.getKey() + ".", e);
				}
			}
			sshd = SshServer.setUpDefaultServer();
			sshd.setHost("127.0.0.1");
			sshd.setPort(0);
			sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
			sshd.setPasswordAuthenticator((user, pw, session) -> {
				char[] p = getPassword();
				return p != null && p.length > 0 && new String(p).equals(pw);
			});
			sshd.setCommandFactory((channel, command) -> new ExecCommand(command));
			sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
			sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
			sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory.Builder()
					.withFileSystemAccessor(new FollowLinksInListing()).build()));
			sshd.addSessionListener(new AttachListener());
			sshd.start();
			sshPort = sshd.getPort();
		} catch (IOException | RuntimeException e) {
			stopServer();
			setState(CallbackState.STOPPED);
			throw e;
		}
		if (persistent && (node.getLong("started", 0) == 0 || isExpired()))
			node.putLong("started", System.currentTimeMillis());
		lastServerConnectionError = null;
		setState(CallbackState.STARTED);
		hubThread = new Thread(this::hubConnection, "Callback-" + memo);
		hubThread.setDaemon(true);
		hubThread.start();
	}

	public void stopCallback() {
		// The operators' sessions end first, so ATTACHED -> CONNECTED is told before STOPPING
		for (Session s : attachedSessions)
			s.close(true);
		attachedSessions.clear();
		detached();
		synchronized (this) {
			if (persistent)
				node.remove("started");
			if (stopping())
				return;
			setState(CallbackState.STOPPING);
			if (hubThread != null)
				hubThread.interrupt();
			hubThread = null;
			closeQuietly(control);
			for (Socket s : sockets)
				closeQuietly(s);
		}
		stopServer();
		setState(CallbackState.STOPPED);
	}

	private boolean stopping() {
		return state == CallbackState.STOPPING || state == CallbackState.STOPPED;
	}

	/* Keeps the control line to the hub, reconnecting while started */
	private void hubConnection() {
		while (hubThread == Thread.currentThread() && !stopping()) {
			Socket s = new Socket();
			try {
				setState(CallbackState.CONNECTING);
				s.connect(new InetSocketAddress(host, port), 10000);
				control = s;
				if (hubThread != Thread.currentThread())
					break;
				Hub.writeLine(s, "CALLBACK " + getClientIdentifier());
				String reply = Hub.readLine(s.getInputStream());
				if (!"OK".equals(reply))
					throw new IOException("Hub refused callback " + getClientIdentifier() + ": " + reply);
				lastServerConnectionError = null;
				setState(CallbackState.CONNECTED);
				String line;
				while ((line = Hub.readLine(s.getInputStream())) != null) {
					if (line.startsWith("CONNECT ")) {
						String n = line.substring(8).trim();
						Thread t = new Thread(() -> attach(n), "Callback-attach-" + n);
						t.setDaemon(true);
						t.start();
					}
				}
				throw new IOException("Connection to hub lost.");
			} catch (IOException e) {
				if (hubThread != Thread.currentThread() || stopping())
					break;
				lastServerConnectionError = e;
				nextServerConnectionAttempt = System.currentTimeMillis() + RETRY_INTERVAL;
				setState(CallbackState.STARTED);
				if (!stayConnected) {
					stopCallback();
					break;
				}
				try {
					Thread.sleep(RETRY_INTERVAL);
				} catch (InterruptedException ie) {
					break;
				}
			} finally {
				closeQuietly(s);
				control = null;
			}
		}
	}

	/* CONNECT <n>: a new hub connection DATA <n> piped to the SSH server */
	private void attach(String n) {
		if (stopping())
			return;
		Socket data = new Socket();
		Socket local = new Socket();
		try {
			sockets.add(data);
			sockets.add(local);
			data.connect(new InetSocketAddress(host, port), 10000);
			Hub.writeLine(data, "DATA " + n);
			local.connect(new InetSocketAddress("127.0.0.1", sshPort), 10000);
			Thread t = new Thread(() -> Hub.pipe(local, data, sockets), "Callback-pipe-" + n);
			t.setDaemon(true);
			t.start();
			Hub.pipe(data, local, sockets);
		} catch (IOException e) {
			closeQuietly(data);
			closeQuietly(local);
			detached();
		}
	}

	private synchronized void detached() {
		if (attachedSessions.isEmpty() && (state == CallbackState.ATTACHING || state == CallbackState.ATTACHED))
			setState(CallbackState.CONNECTED);
	}

	private synchronized void setState(CallbackState newState) {
		CallbackState oldState = state;
		// Nothing but STOPPED follows STOPPING, and nothing but STARTING follows STOPPED
		if (oldState == newState || (stopping() && newState != CallbackState.STOPPED && newState != CallbackState.STARTING))
			return;
		state = newState;
		for (Listener l : listeners)
			l.stateChanged(oldState, newState);
	}

	private void link(String path, String uri) throws IOException {
		Path target = VFS.getManager().resolveFile(uri).getPath();
		Path link = root.resolve(path.substring(1));
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, target);
	}

	/* Outside the lock: closing sessions calls back into detached() */
	private void stopServer() {
		SshServer server;
		Path dir;
		synchronized (this) {
			server = sshd;
			dir = root;
			sshd = null;
			root = null;
		}
		if (server != null) {
			try {
				server.stop(true);
			} catch (IOException e) {
			}
		}
		if (dir != null) {
			try (var links = Files.list(dir)) {
				for (Path p : (Iterable<Path>) links::iterator)
					Files.deleteIfExists(p);
				Files.deleteIfExists(dir);
			} catch (IOException e) {
			}
		}
		attachedSessions.clear();
	}

	private static void closeQuietly(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/* An authenticated SSH session is an attached operator; a refused one never attaches */
	class AttachListener implements SessionListener {
		@Override
		public void sessionEvent(Session session, Event event) {
			if (event == Event.Authenticated) {
				setState(CallbackState.ATTACHING);
				attachedSessions.add(session);
				setState(CallbackState.ATTACHED);
			}
		}

		@Override
		public void sessionClosed(Session session) {
			attachedSessions.remove(session);
			detached();
		}
	}

	/* Runs one registered shell command: output to the channel, an error's message to stderr with exit status 1 */
	class ExecCommand implements Command, Runnable {
		private final String command;
		private OutputStream out;
		private OutputStream err;
		private ExitCallback exit;

		ExecCommand(String command) {
			this.command = command;
		}

		@Override
		public void start(ChannelSession channel, Environment env) {
			Thread t = new Thread(this, "Callback-exec");
			t.setDaemon(true);
			t.start();
		}

		@Override
		public void run() {
			int status = 0;
			try {
				List<String> args = CommandFactory.split(command);
				ShellCommand cmd = args.isEmpty() ? null : findCommand(args.get(0));
				if (cmd == null) {
					err.write(((args.isEmpty() ? "" : args.get(0)) + ": command not found\n").getBytes(StandardCharsets.UTF_8));
					status = 127;
				} else {
					CommandLine cli = new DefaultParser().parse(cmd.getOptions(), args.toArray(new String[0]));
					cmd.run(cli, new VirtualProcess(out));
				}
			} catch (Exception e) {
				status = 1;
				try {
					err.write(((e.getMessage() == null ? e.toString() : e.getMessage()) + "\n").getBytes(StandardCharsets.UTF_8));
				} catch (IOException ioe) {
				}
			}
			try {
				out.flush();
				err.flush();
			} catch (IOException e) {
			}
			exit.onExit(status);
		}

		@Override
		public void destroy(ChannelSession channel) {
		}

		@Override
		public void setInputStream(InputStream in) {
		}

		@Override
		public void setOutputStream(OutputStream out) {
			this.out = out;
		}

		@Override
		public void setErrorStream(OutputStream err) {
			this.err = err;
		}

		@Override
		public void setExitCallback(ExitCallback exit) {
			this.exit = exit;
		}
	}

	private ShellCommand findCommand(String name) throws ReflectiveOperationException {
		for (Class<? extends ShellCommand> c : commandClasses) {
			ShellCommand cmd = commands.get(c);
			if (cmd == null) {
				cmd = c.getDeclaredConstructor().newInstance();
				commands.put(c, cmd);
			}
			if (cmd.getCommandName().equals(name))
				return cmd;
		}
		return null;
	}

	/* READDIR reports a mount's symbolic link as the folder it points at */
	static class FollowLinksInListing implements SftpFileSystemAccessor {
		@Override
		public NavigableMap<String, Object> resolveReportedFileAttributes(SftpSubsystemProxy subsystem, Path file,
				int flags, NavigableMap<String, Object> attrs, LinkOption... options) throws IOException {
			if (!Boolean.TRUE.equals(attrs.get("isSymbolicLink")))
				return attrs;
			PosixFileAttributes t;
			try {
				t = Files.readAttributes(file, PosixFileAttributes.class);
			} catch (IOException dangling) {
				return attrs;
			}
			NavigableMap<String, Object> m = new TreeMap<>(attrs.comparator());
			m.putAll(attrs);
			m.put("isSymbolicLink", false);
			m.put("isDirectory", t.isDirectory());
			m.put("isRegularFile", t.isRegularFile());
			m.put("isOther", t.isOther());
			m.put("size", t.size());
			m.put("permissions", t.permissions());
			m.put("lastModifiedTime", t.lastModifiedTime());
			m.put("lastAccessTime", t.lastAccessTime());
			return m;
		}
	}
}
