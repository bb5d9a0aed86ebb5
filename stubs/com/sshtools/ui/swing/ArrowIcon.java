/*
 * Stand-in for the maker's Swing toolkit arrow icon (com.sshtools.ui.swing.ArrowIcon): a small filled
 * triangle pointing in a SwingConstants direction (NORTH, EAST, SOUTH or WEST), in the foreground colour
 * (the shadow colour when its component is disabled; the highlight colour is not drawn).
 */
package com.sshtools.ui.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ArrowIcon implements Icon {

	private static final int SIZE = 9;
	private final int direction;
	private final Color shadow;
	private final Color foreground;

	public ArrowIcon(int direction, Color shadow, Color foreground, Color highlight) {
		this.direction = direction;
		this.shadow = shadow;
		this.foreground = foreground;
	}

	protected ArrowIcon(int direction) {
		this(direction, UIManager.getColor("controlShadow"), UIManager.getColor("Button.foreground"),
				UIManager.getColor("controlLtHighlight"));
	}

	public int getIconWidth() {
		return SIZE;
	}

	public int getIconHeight() {
		return SIZE;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		int m = SIZE / 2, e = SIZE - 1;
		Polygon p = new Polygon();
		switch (direction) {
		case SwingConstants.NORTH:
			p.addPoint(x, y + e - 2); p.addPoint(x + e, y + e - 2); p.addPoint(x + m, y + 2);
			break;
		case SwingConstants.EAST:
			p.addPoint(x + 2, y); p.addPoint(x + 2, y + e); p.addPoint(x + e - 2, y + m);
			break;
		case SwingConstants.WEST:
			p.addPoint(x + e - 2, y); p.addPoint(x + e - 2, y + e); p.addPoint(x + 2, y + m);
			break;
		default:
			p.addPoint(x, y + 2); p.addPoint(x + e, y + 2); p.addPoint(x + m, y + e - 2);
			break;
		}
		Color fg = c != null && !c.isEnabled() ? shadow : foreground;
		g.setColor(fg == null ? Color.black : fg);
		g.fillPolygon(p);
	}
}
