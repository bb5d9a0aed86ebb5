/* Stand-in for the maker's embedded VNC server library: the screen through java.awt.Robot. */
package com.sshtools.rfbserver.drivers;

import com.sshtools.rfbserver.DisplayDriver;

import java.awt.AWTException;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Map;

public class RobotDisplayDriver implements DisplayDriver {

	private static final int[] BUTTONS = { InputEvent.BUTTON1_DOWN_MASK, InputEvent.BUTTON2_DOWN_MASK,
			InputEvent.BUTTON3_DOWN_MASK };
	private static final Map<Integer, Integer> KEYS = Map.ofEntries(Map.entry(0xff08, KeyEvent.VK_BACK_SPACE),
			Map.entry(0xff09, KeyEvent.VK_TAB), Map.entry(0xff0d, KeyEvent.VK_ENTER),
			Map.entry(0xff1b, KeyEvent.VK_ESCAPE), Map.entry(0xffff, KeyEvent.VK_DELETE),
			Map.entry(0xff50, KeyEvent.VK_HOME), Map.entry(0xff51, KeyEvent.VK_LEFT), Map.entry(0xff52, KeyEvent.VK_UP),
			Map.entry(0xff53, KeyEvent.VK_RIGHT), Map.entry(0xff54, KeyEvent.VK_DOWN),
			Map.entry(0xff55, KeyEvent.VK_PAGE_UP), Map.entry(0xff56, KeyEvent.VK_PAGE_DOWN),
			Map.entry(0xff57, KeyEvent.VK_END), Map.entry(0xff63, KeyEvent.VK_INSERT),
			Map.entry(0xffe1, KeyEvent.VK_SHIFT), Map.entry(0xffe2, KeyEvent.VK_SHIFT),
			Map.entry(0xffe3, KeyEvent.VK_CONTROL), Map.entry(0xffe4, KeyEvent.VK_CONTROL),
			Map.entry(0xffe9, KeyEvent.VK_ALT), Map.entry(0xffea, KeyEvent.VK_ALT), Map.entry(0xffe7, KeyEvent.VK_META),
			Map.entry(0xffe8, KeyEvent.VK_META), Map.entry(0x20, KeyEvent.VK_SPACE));

	private static final String SHIFTED = "!@#$%^&*()_+{}|:\"<>?~";
	private static final String UNSHIFTED = "1234567890-=[]\\;',./`";

	private final Robot robot;
	private int buttons;

	public RobotDisplayDriver() throws AWTException {
		robot = new Robot();
	}

	public Rectangle getBounds() {
		Rectangle all = new Rectangle();
		for (GraphicsDevice d : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			all = all.isEmpty() ? d.getDefaultConfiguration().getBounds() : all.union(d.getDefaultConfiguration().getBounds());
		}
		return all;
	}

	public BufferedImage grab(Rectangle area) {
		return robot.createScreenCapture(area);
	}

	public synchronized void pointer(int mask, int x, int y) {
		robot.mouseMove(x, y);
		for (int i = 0; i < BUTTONS.length; i++) {
			int bit = 1 << i;
			if ((mask & bit) != 0 && (buttons & bit) == 0) {
				robot.mousePress(BUTTONS[i]);
			} else if ((mask & bit) == 0 && (buttons & bit) != 0) {
				robot.mouseRelease(BUTTONS[i]);
			}
		}
		if ((mask & 8) != 0 && (buttons & 8) == 0) {
			robot.mouseWheel(-1);
		}
		if ((mask & 16) != 0 && (buttons & 16) == 0) {
			robot.mouseWheel(1);
		}
		buttons = mask;
	}

	public synchronized void key(int keysym, boolean down) {
		Integer vk = KEYS.get(keysym);
		if (vk == null && keysym >= 0xffbe && keysym <= 0xffc9) {
			vk = KeyEvent.VK_F1 + keysym - 0xffbe;
		} else if (vk == null && keysym < 0x100) {
			// The viewer sends Shift as well: a shifted symbol is typed with its key on a US keyboard.
			int c = SHIFTED.indexOf(keysym) >= 0 ? UNSHIFTED.charAt(SHIFTED.indexOf(keysym)) : keysym;
			vk = Character.isLetterOrDigit(c) && c < 0x80 ? Character.toUpperCase(c)
					: KeyEvent.getExtendedKeyCodeForChar(c);
		}
		try {
			if (vk == null || vk == KeyEvent.VK_UNDEFINED) {
				return;
			} else if (down) {
				robot.keyPress(vk);
			} else {
				robot.keyRelease(vk);
			}
		} catch (IllegalArgumentException iae) {
			// A key this keyboard has no code for.
		}
	}
}
