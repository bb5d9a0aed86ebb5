/* Stand-in for the maker's VNC viewer library: a plain RFB 3.8 client. Security None only; raw
 * rectangles only, painted into an image; one update request outstanding at a time. A pixel format
 * change is sent only when no update can be in flight, so every update is read in the format it was
 * sent in. */
package com.sshtools.rfb;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

public class RFBEngine {

	record Format(int bpp, int depth, int redMax, int greenMax, int blueMax, int redShift, int greenShift,
			int blueShift) {
	}

	private final RFBTransport transport;
	private final RFBContext context;
	private final RFBEventHandler handler;
	private final Component display;
	private DataInputStream in;
	private DataOutputStream out;
	private volatile boolean connected;
	private volatile BufferedImage image;
	private volatile Format format;
	private Format pendingFormat;
	private boolean outstanding, incremental, awaitFull, wantFull;

	public RFBEngine(RFBTransport transport, RFBContext context, RFBEventHandler handler, Component display) {
		this.transport = transport;
		this.context = context;
		this.handler = handler;
		this.display = display;
	}

	public void startRFBProtocol() throws IOException {
		in = new DataInputStream(new BufferedInputStream(transport.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(transport.getOutputStream()));
		byte[] version = new byte[12];
		in.readFully(version);
		if (!new String(version, StandardCharsets.US_ASCII).startsWith("RFB ")) {
			throw new IOException("Not a VNC server.");
		}
		out.writeBytes("RFB 003.008\n");
		out.flush();
		byte[] types = new byte[in.readUnsignedByte()];
		in.readFully(types);
		if (types.length == 0) {
			throw new IOException(readString());
		}
		if (new String(types, StandardCharsets.ISO_8859_1).indexOf(1) < 0) {
			throw new IOException("The VNC server asks for authentication.");
		}
		out.writeByte(1);
		out.flush();
		if (in.readInt() != 0) {
			throw new IOException(readString());
		}
		out.writeByte(1);
		out.flush();
		int width = in.readUnsignedShort(), height = in.readUnsignedShort();
		in.skipNBytes(16);
		readString();
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		synchronized (this) {
			format = pendingFormat = null;
			outstanding = awaitFull = false;
			setPixelFormat();
			out.write(new byte[] { 2, 0, 0, 1, 0, 0, 0, 0 });
			request(false);
		}
		connected = true;
		handler.connected();
		handler.resized(width, height);
		SwingUtilities.invokeLater(() -> {
			display.revalidate();
			display.repaint();
		});
		Thread reader = new Thread(this::read, "RFBViewer");
		reader.setDaemon(true);
		reader.start();
	}

	public boolean isConnected() {
		return connected;
	}

	public BufferedImage getImage() {
		return image;
	}

	/** Sends the context's pixel format, at once or after the update in flight. */
	public synchronized void setPixelFormat() throws IOException {
		Format f = switch (context.getPixelFormat()) {
		case 1 -> new Format(8, 8, 7, 7, 3, 0, 3, 6);
		case 4 -> new Format(16, 16, 31, 63, 31, 11, 5, 0);
		default -> new Format(32, 24, 255, 255, 255, 16, 8, 0);
		};
		if (outstanding) {
			pendingFormat = f;
			if (incremental && !awaitFull) {
				// The server may hold an incremental request; a full one is answered at once, by
				// the last update in the old format.
				writeRequest(false);
				awaitFull = true;
			}
			return;
		}
		out.write(new byte[] { 0, 0, 0, 0, (byte) f.bpp(), (byte) f.depth(), 0, 1, 0, (byte) f.redMax(), 0,
				(byte) f.greenMax(), 0, (byte) f.blueMax(), (byte) f.redShift(), (byte) f.greenShift(),
				(byte) f.blueShift(), 0, 0, 0 });
		out.flush();
		format = f;
	}

	/** The plain viewer always asks for the whole screen. */
	public synchronized void requestFramebufferUpdate(int x, int y, int width, int height, boolean incremental)
			throws IOException {
		if (pendingFormat != null || awaitFull) {
			wantFull |= !incremental;
		} else {
			request(incremental);
		}
	}

	public synchronized void sendPointerEvent(int buttons, int x, int y) throws IOException {
		out.writeByte(5);
		out.writeByte(buttons);
		out.writeShort(Math.max(0, Math.min(x, image.getWidth() - 1)));
		out.writeShort(Math.max(0, Math.min(y, image.getHeight() - 1)));
		out.flush();
	}

	public synchronized void sendKeyEvent(int keysym, boolean down) throws IOException {
		out.writeByte(4);
		out.writeByte(down ? 1 : 0);
		out.writeShort(0);
		out.writeInt(keysym);
		out.flush();
	}

	private void request(boolean incremental) throws IOException {
		writeRequest(incremental);
		this.incremental = outstanding ? this.incremental && incremental : incremental;
		outstanding = true;
	}

	private void writeRequest(boolean incremental) throws IOException {
		out.writeByte(3);
		out.writeByte(incremental ? 1 : 0);
		out.writeInt(0);
		out.writeShort(image.getWidth());
		out.writeShort(image.getHeight());
		out.flush();
	}

	private void read() {
		try {
			while (true) {
				int type = in.readUnsignedByte();
				switch (type) {
				case 0:
					readUpdate();
					break;
				case 1:
					in.skipNBytes(3);
					in.skipNBytes(6 * in.readUnsignedShort());
					break;
				case 2:
					break;
				case 3:
					in.skipNBytes(3);
					in.skipNBytes(in.readInt() & 0xffffffffL);
					break;
				default:
					throw new IOException("Unknown message type " + type);
				}
			}
		} catch (IOException ioe) {
			// Closed, or the server went away.
		} finally {
			connected = false;
			try {
				transport.close();
			} catch (IOException ioe) {
			}
			handler.disconnected();
		}
	}

	private void readUpdate() throws IOException {
		in.skipNBytes(1);
		int rects = in.readUnsignedShort();
		Format f = format;
		int bytes = f.bpp() / 8;
		long area = 0;
		for (int r = 0; r < rects; r++) {
			int x = in.readUnsignedShort(), y = in.readUnsignedShort(), w = in.readUnsignedShort(),
					h = in.readUnsignedShort(), encoding = in.readInt();
			if (encoding != 0) {
				throw new IOException("Unsupported encoding " + encoding);
			}
			byte[] data = new byte[w * h * bytes];
			in.readFully(data);
			int[] px = new int[w * h];
			for (int i = 0, o = 0; i < px.length; i++) {
				int v = 0;
				for (int b = 0; b < bytes; b++) {
					v |= (data[o++] & 0xff) << 8 * b;
				}
				px[i] = scale(v >> f.redShift(), f.redMax()) << 16 | scale(v >> f.greenShift(), f.greenMax()) << 8
						| scale(v >> f.blueShift(), f.blueMax());
			}
			image.setRGB(x, y, w, h, px, 0, w);
			area += (long) w * h;
			display.repaint(x, y, w, h);
		}
		synchronized (this) {
			if (awaitFull && area < (long) image.getWidth() * image.getHeight()) {
				return;
			}
			awaitFull = outstanding = false;
			if (pendingFormat != null) {
				setPixelFormat();
				pendingFormat = null;
				wantFull = true;
			}
			request(!wantFull);
			wantFull = false;
		}
	}

	private int scale(int v, int max) {
		return (v & max) * 255 / max;
	}

	private String readString() throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, StandardCharsets.ISO_8859_1);
	}
}
