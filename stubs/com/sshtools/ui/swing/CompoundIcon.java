/*
 * Stand-in for the maker's Swing toolkit compound icon (com.sshtools.ui.swing.CompoundIcon): several icons
 * painted side by side, centred vertically.
 */
package com.sshtools.ui.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class CompoundIcon implements Icon {

	private static final int GAP = 2;
	private final Icon[] icons;

	public CompoundIcon(Icon[] icons) {
		this.icons = icons;
	}

	public int getIconWidth() {
		int w = 0;
		for (Icon i : icons)
			w += i.getIconWidth() + GAP;
		return Math.max(0, w - GAP);
	}

	public int getIconHeight() {
		int h = 0;
		for (Icon i : icons)
			h = Math.max(h, i.getIconHeight());
		return h;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		int h = getIconHeight();
		for (Icon i : icons) {
			i.paintIcon(c, g, x, y + (h - i.getIconHeight()) / 2);
			x += i.getIconWidth() + GAP;
		}
	}
}
