/*
 * Stand-in for the maker's hub server: the meeting point of a customer's callback and an assistant.
 * A small TCP server on 127.0.0.1 speaking one text line per request (UTF-8, '\n'):
 * CALLBACK, CONNECT/DATA, MESSAGE, OPERATOR, EXISTS, ATTACH. It pipes bytes and never reads SSH.
 */
package com.sshtools.virtualsshd.hub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Hub {

	private final int requestedPort;
	private ServerSocket serverSocket;
	private final Map<String, Socket> callbacks = new ConcurrentHashMap<>();
	private final Map<Integer, CompletableFuture<Socket>> pending = new ConcurrentHashMap<>();
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private final AtomicInteger nextConnection = new AtomicInteger(1);

	public Hub(int port) {
		this.requestedPort = port;
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
		daemon("hub-accept", () -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket s = serverSocket.accept();
					sockets.add(s);
					daemon("hub-connection", () -> serve(s));
				} catch (IOException e) {
					// closed
				}
			}
		});
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void close() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		for (Socket s : sockets)
			closeQuietly(s);
		sockets.clear();
		callbacks.clear();
	}

	public static void main(String[] args) throws Exception {
		Hub hub = new Hub(args.length > 0 ? Integer.parseInt(args[0]) : 4000);
		hub.start();
		System.out.println("Hub listening on 127.0.0.1:" + hub.getPort());
		Thread.currentThread().join();
	}

	private void serve(Socket s) {
		String callbackId = null;
		boolean handedOn = false;
		try {
			InputStream in = s.getInputStream();
			String line;
			while ((line = readLine(in)) != null) {
				int idx = line.indexOf(' ');
				String cmd = idx == -1 ? line : line.substring(0, idx);
				String arg = idx == -1 ? "" : line.substring(idx + 1).trim();
				if (cmd.equals("CALLBACK")) {
					callbackId = arg;
					Socket old = callbacks.put(arg, s);
					if (old != null && old != s)
						closeQuietly(old);
					System.out.println("Callback " + arg + " registered");
					writeLine(s, "OK");
				} else if (cmd.equals("MESSAGE")) {
					System.out.println("Message from " + callbackId + ": " + arg);
				} else if (cmd.equals("OPERATOR")) {
					writeLine(s, "OK");
				} else if (cmd.equals("EXISTS")) {
					writeLine(s, callbacks.containsKey(arg) ? "YES" : "NO");
				} else if (cmd.equals("DATA")) {
					CompletableFuture<Socket> f = pending.remove(Integer.valueOf(arg));
					if (f != null) {
						f.complete(s);
						handedOn = true;
					}
					return;
				} else if (cmd.equals("ATTACH")) {
					Socket data = connect(arg);
					if (data == null) {
						writeLine(s, "NO");
					} else {
						writeLine(s, "OK");
						handedOn = true;
						daemon("hub-pipe", () -> pipe(data, s, sockets));
						pipe(s, data, sockets);
						return;
					}
				} else {
					writeLine(s, "ERROR Unknown request " + cmd);
				}
			}
		} catch (IOException | RuntimeException e) {
			// connection gone
		} finally {
			if (callbackId != null && callbacks.remove(callbackId, s))
				System.out.println("Callback " + callbackId + " unregistered");
			if (!handedOn) {
				closeQuietly(s);
				sockets.remove(s);
			}
		}
	}

	/* Asks the callback for a DATA connection and waits for it */
	private Socket connect(String id) {
		Socket control = callbacks.get(id);
		if (control == null)
			return null;
		int n = nextConnection.getAndIncrement();
		CompletableFuture<Socket> f = new CompletableFuture<>();
		pending.put(n, f);
		try {
			writeLine(control, "CONNECT " + n);
			return f.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			return null;
		} finally {
			pending.remove(n);
		}
	}

	/* Copies one way until either side closes, then closes both and drops them from the open sockets */
	public static void pipe(Socket from, Socket to, Set<Socket> sockets) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
		} finally {
			closeQuietly(from);
			closeQuietly(to);
			sockets.remove(from);
			sockets.remove(to);
		}
	}

	/* One request or answer line; the callback client speaks the same lines */
	public static void writeLine(Socket s, String line) throws IOException {
		synchronized (s) {
			OutputStream out = s.getOutputStream();
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	/* Reads one line byte by byte so nothing after it is taken from the stream */
	public static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			b.write(c);
		if (c == -1 && b.size() == 0)
			return null;
		return b.toString(StandardCharsets.UTF_8).replace("\r", "");
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
