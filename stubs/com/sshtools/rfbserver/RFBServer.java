/* Stand-in for the maker's embedded VNC server library: a plain RFB 3.8 server. Security None; the
 * screen comes from the display driver and goes out as raw rectangles in the client's pixel format
 * (true colour); pointer and key events go back to the driver. start() serves until stop(). */
package com.sshtools.rfbserver;

import com.sshtools.rfbserver.transport.ServerSocketRFBServerTransportFactory;

import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RFBServer {

	record Format(int bpp, boolean bigEndian, int redMax, int greenMax, int blueMax, int redShift, int greenShift,
			int blueShift) {
	}

	static final Format DEFAULT = new Format(32, false, 255, 255, 255, 16, 8, 0);

	private final RFBServerConfiguration configuration;
	private final DisplayDriver driver;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	private ServerSocketRFBServerTransportFactory transport;
	private volatile boolean stopped;

	public RFBServer(RFBServerConfiguration configuration, DisplayDriver driver) {
		this.configuration = configuration;
		this.driver = driver;
	}

	public void init(ServerSocketRFBServerTransportFactory transport) throws IOException {
		this.transport = transport;
	}

	public void start() throws IOException {
		while (!stopped) {
			Socket socket;
			try {
				socket = transport.accept();
			} catch (IOException ioe) {
				if (stopped) {
					return;
				}
				throw ioe;
			}
			clients.add(socket);
			if (stopped) {
				socket.close();
			}
			Thread t = new Thread(() -> serve(socket), "RFBClient");
			t.setDaemon(true);
			t.start();
		}
	}

	public void stop() {
		stopped = true;
		transport.stop();
		for (Socket s : clients) {
			try {
				s.close();
			} catch (IOException ioe) {
			}
		}
	}

	private void serve(Socket socket) {
		Client client = null;
		try (socket) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.writeBytes("RFB 003.008\n");
			out.flush();
			in.readFully(new byte[12]);
			out.write(new byte[] { 1, 1 });
			out.flush();
			if (in.readUnsignedByte() != 1) {
				return;
			}
			out.writeInt(0);
			out.flush();
			in.readUnsignedByte();
			Rectangle bounds = driver.getBounds();
			out.writeShort(bounds.width);
			out.writeShort(bounds.height);
			out.write(new byte[] { 32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 0, 0, 0 });
			byte[] name = configuration.getDesktopName().getBytes(StandardCharsets.UTF_8);
			out.writeInt(name.length);
			out.write(name);
			out.flush();
			client = new Client(socket, out, bounds);
			Thread sender = new Thread(client::sendUpdates, "RFBClientUpdates");
			sender.setDaemon(true);
			sender.start();
			while (true) {
				int type = in.readUnsignedByte();
				switch (type) {
				case 0:
					in.skipNBytes(3);
					int bpp = in.readUnsignedByte();
					in.readUnsignedByte();
					boolean big = in.readUnsignedByte() != 0;
					in.readUnsignedByte();
					client.format = new Format(bpp, big, in.readUnsignedShort(), in.readUnsignedShort(),
							in.readUnsignedShort(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
					in.skipNBytes(3);
					break;
				case 2:
					in.skipNBytes(1);
					// The viewer's SetEncodings list is read and thrown away, so this stub always
					// answers with raw rectangles, whereas the library's server chooses among the
					// encodings it supports from the list the viewer sends.
					in.skipNBytes(4 * in.readUnsignedShort());
					break;
				case 3:
					boolean incremental = in.readUnsignedByte() != 0;
					client.request(incremental, new Rectangle(in.readUnsignedShort(), in.readUnsignedShort(),
							in.readUnsignedShort(), in.readUnsignedShort()));
					break;
				case 4:
					boolean down = in.readUnsignedByte() != 0;
					in.skipNBytes(2);
					driver.key(in.readInt(), down);
					break;
				case 5:
					int mask = in.readUnsignedByte();
					driver.pointer(mask, bounds.x + in.readUnsignedShort(), bounds.y + in.readUnsignedShort());
					break;
				case 6:
					in.skipNBytes(3);
					in.skipNBytes(in.readInt() & 0xffffffffL);
					break;
				default:
					throw new IOException("Unknown message type " + type);
				}
			}
		} catch (IOException ioe) {
			// The client went away, or the server stopped.
		} finally {
			clients.remove(socket);
			if (client != null) {
				client.close();
			}
		}
	}

	/**
	 * One viewer. Requests are gathered until the next update answers all of them; an incremental
	 * request waits until the screen has changed.
	 */
	class Client {
		private final Socket socket;
		private final DataOutputStream out;
		private final Rectangle bounds;
		private final Rectangle screen;
		private final int[] sent;
		private volatile Format format = DEFAULT;
		private Rectangle incremental;
		private Rectangle forced;
		private boolean closed;

		Client(Socket socket, DataOutputStream out, Rectangle bounds) {
			this.socket = socket;
			this.out = out;
			this.bounds = bounds;
			screen = new Rectangle(bounds.getSize());
			sent = new int[bounds.width * bounds.height];
		}

		synchronized void request(boolean inc, Rectangle area) {
			area = area.intersection(screen);
			if (inc) {
				incremental = incremental == null ? area : incremental.union(area);
			} else {
				forced = forced == null ? area : forced.union(area);
			}
			notifyAll();
		}

		synchronized void close() {
			closed = true;
			notifyAll();
		}

		void sendUpdates() {
			try {
				while (true) {
					Rectangle inc, full;
					synchronized (this) {
						while (!closed && incremental == null && forced == null) {
							wait();
						}
						if (closed) {
							return;
						}
						inc = incremental;
						full = forced;
						incremental = forced = null;
					}
					int[] px = driver.grab(bounds).getRGB(0, 0, bounds.width, bounds.height, null, 0, bounds.width);
					Rectangle dirty = inc == null ? null : changed(px, inc);
					dirty = full == null ? dirty : dirty == null ? full : dirty.union(full);
					if (dirty == null) {
						synchronized (this) {
							request(true, inc);
							wait(100);
						}
						continue;
					}
					send(px, dirty);
				}
			} catch (IOException | InterruptedException e) {
				try {
					socket.close();
				} catch (IOException ioe) {
				}
			}
		}

		private Rectangle changed(int[] px, Rectangle r) {
			int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = -1, y1 = -1;
			for (int y = r.y; y < r.y + r.height; y++) {
				for (int x = r.x, i = y * screen.width + x; x < r.x + r.width; x++, i++) {
					if (px[i] != sent[i]) {
						x0 = Math.min(x0, x);
						x1 = Math.max(x1, x);
						y0 = Math.min(y0, y);
						y1 = y;
					}
				}
			}
			return x1 < 0 ? null : new Rectangle(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
		}

		private void send(int[] px, Rectangle r) throws IOException {
			Format f = format;
			int bytes = f.bpp() / 8;
			byte[] data = new byte[r.width * r.height * bytes];
			int o = 0;
			for (int y = r.y; y < r.y + r.height; y++) {
				System.arraycopy(px, y * screen.width + r.x, sent, y * screen.width + r.x, r.width);
				for (int x = r.x; x < r.x + r.width; x++) {
					int p = px[y * screen.width + x];
					int v = scale(p >> 16, f.redMax()) << f.redShift() | scale(p >> 8, f.greenMax()) << f.greenShift()
							| scale(p, f.blueMax()) << f.blueShift();
					for (int b = 0; b < bytes; b++) {
						data[o++] = (byte) (v >> 8 * (f.bigEndian() ? bytes - 1 - b : b));
					}
				}
			}
			out.writeByte(0);
			out.writeByte(0);
			out.writeShort(1);
			out.writeShort(r.x);
			out.writeShort(r.y);
			out.writeShort(r.width);
			out.writeShort(r.height);
			out.writeInt(0);
			out.write(data);
			out.flush();
		}

		private int scale(int c, int max) {
			return ((c & 0xff) * max + 127) / 255;
		}
	}
}
