package com.sshtools.adjuva.client;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.GrayFilter;
import javax.swing.Icon;

/**
 * Paints the wrapped icon greyed out, for disabled buttons. The grey image is made once, on the
 * first paint.
 */
public class GreyIcon implements Icon {

	private Icon icon;
	private Image grey;

	public GreyIcon(Icon icon) {
		this.icon = icon;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (grey == null) {
			BufferedImage img = new BufferedImage(Math.max(1, getIconWidth()), Math.max(1, getIconHeight()),
					BufferedImage.TYPE_INT_ARGB);
			Graphics ig = img.createGraphics();
			icon.paintIcon(c, ig, 0, 0);
			ig.dispose();
			grey = GrayFilter.createDisabledImage(img);
		}
		g.drawImage(grey, x, y, c);
	}

	@Override
	public int getIconWidth() {
		return icon.getIconWidth();
	}

	@Override
	public int getIconHeight() {
		return icon.getIconHeight();
	}
}
