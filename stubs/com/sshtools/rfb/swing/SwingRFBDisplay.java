/* Stand-in for the maker's VNC viewer library: the Swing component showing the remote screen at its
 * own size, and sending the mouse and keys it gets back to the server. */
package com.sshtools.rfb.swing;

import com.sshtools.rfb.RFBContext;
import com.sshtools.rfb.RFBEngine;
import com.sshtools.rfb.RFBEventHandler;
import com.sshtools.rfb.RFBTransport;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

public class SwingRFBDisplay extends JComponent {

	private RFBEngine engine;
	private final Map<Integer, Integer> pressed = new HashMap<>();

	public SwingRFBDisplay() {
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				pointer(e, 0);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				pointer(e, 0);
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				pointer(e, 0);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				pointer(e, 0);
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				pointer(e, e.getWheelRotation() < 0 ? 8 : 16);
				pointer(e, 0);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				key(e, true);
			}

			@Override
			public void keyReleased(KeyEvent e) {
				key(e, false);
			}
		});
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Keys held when the viewer loses the keyboard would stay down on the server.
				pressed.values().forEach(k -> send(k, false));
				pressed.clear();
			}
		});
	}

	public void initialiseSession(RFBTransport transport, RFBContext context, RFBEventHandler handler) {
		engine = new RFBEngine(transport, context, handler, this);
	}

	public RFBEngine getEngine() {
		return engine;
	}

	@Override
	public Dimension getPreferredSize() {
		BufferedImage image = engine == null ? null : engine.getImage();
		return image == null ? new Dimension(0, 0) : new Dimension(image.getWidth(), image.getHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		BufferedImage image = engine == null ? null : engine.getImage();
		if (image != null) {
			g.drawImage(image, 0, 0, null);
		}
	}

	private void pointer(MouseEvent e, int wheel) {
		int m = e.getModifiersEx();
		int buttons = ((m & InputEvent.BUTTON1_DOWN_MASK) != 0 ? 1 : 0) | ((m & InputEvent.BUTTON2_DOWN_MASK) != 0 ? 2 : 0)
				| ((m & InputEvent.BUTTON3_DOWN_MASK) != 0 ? 4 : 0);
		try {
			if (engine.isConnected()) {
				engine.sendPointerEvent(buttons | wheel, e.getX(), e.getY());
			}
		} catch (IOException ioe) {
			// The engine sees the connection end.
		}
	}

	private void key(KeyEvent e, boolean down) {
		// A key is released as the keysym it was pressed as, whatever the modifiers are by then.
		int keysym = down ? keysym(e) : pressed.getOrDefault(e.getKeyCode(), keysym(e));
		if (down) {
			pressed.put(e.getKeyCode(), keysym);
		} else {
			pressed.remove(e.getKeyCode());
		}
		send(keysym, down);
		e.consume();
	}

	private void send(int keysym, boolean down) {
		try {
			if (keysym != 0 && engine.isConnected()) {
				engine.sendKeyEvent(keysym, down);
			}
		} catch (IOException ioe) {
		}
	}

	private static int keysym(KeyEvent e) {
		int code = e.getKeyCode();
		if (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12) {
			return 0xffbe + code - KeyEvent.VK_F1;
		}
		switch (code) {
		case KeyEvent.VK_BACK_SPACE: return 0xff08;
		case KeyEvent.VK_TAB: return 0xff09;
		case KeyEvent.VK_ENTER: return 0xff0d;
		case KeyEvent.VK_ESCAPE: return 0xff1b;
		case KeyEvent.VK_DELETE: return 0xffff;
		case KeyEvent.VK_HOME: return 0xff50;
		case KeyEvent.VK_LEFT: return 0xff51;
		case KeyEvent.VK_UP: return 0xff52;
		case KeyEvent.VK_RIGHT: return 0xff53;
		case KeyEvent.VK_DOWN: return 0xff54;
		case KeyEvent.VK_PAGE_UP: return 0xff55;
		case KeyEvent.VK_PAGE_DOWN: return 0xff56;
		case KeyEvent.VK_END: return 0xff57;
		case KeyEvent.VK_INSERT: return 0xff63;
		case KeyEvent.VK_SHIFT: return 0xffe1;
		case KeyEvent.VK_CONTROL: return 0xffe3;
		case KeyEvent.VK_ALT: return 0xffe9;
		case KeyEvent.VK_META: return 0xffe7;
		}
		char c = e.getKeyChar();
		if (c == KeyEvent.CHAR_UNDEFINED) {
			return 0;
		}
		// Control with a letter gives a control character: send the letter.
		return c < 32 ? c + 96 : c < 256 ? c : 0x01000000 | c;
	}
}
