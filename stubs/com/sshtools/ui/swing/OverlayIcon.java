/*
 * Stand-in for the maker's Swing toolkit overlay icon (com.sshtools.ui.swing.OverlayIcon): a base icon with a
 * smaller one painted over it in a SwingConstants corner.
 */
package com.sshtools.ui.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class OverlayIcon implements Icon {

	private final Icon overlay;
	private final Icon base;
	private final int position;

	public OverlayIcon(Icon overlay, Icon base, int position) {
		this.overlay = overlay;
		this.base = base;
		this.position = position;
	}

	public int getIconWidth() {
		return base.getIconWidth();
	}

	public int getIconHeight() {
		return base.getIconHeight();
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		base.paintIcon(c, g, x, y);
		int dx = base.getIconWidth() - overlay.getIconWidth(), dy = base.getIconHeight() - overlay.getIconHeight();
		boolean east = position == SwingConstants.EAST || position == SwingConstants.NORTH_EAST
				|| position == SwingConstants.SOUTH_EAST;
		boolean south = position == SwingConstants.SOUTH || position == SwingConstants.SOUTH_WEST
				|| position == SwingConstants.SOUTH_EAST;
		overlay.paintIcon(c, g, x + (east ? dx : 0), y + (south ? dy : 0));
	}
}
