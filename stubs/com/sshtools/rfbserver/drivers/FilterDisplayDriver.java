/* Stand-in for the maker's embedded VNC server library: a driver handing everything on to another. */
package com.sshtools.rfbserver.drivers;

import com.sshtools.rfbserver.DisplayDriver;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class FilterDisplayDriver implements DisplayDriver {

	protected final DisplayDriver underlying;

	public FilterDisplayDriver(DisplayDriver underlying) {
		this.underlying = underlying;
	}

	public Rectangle getBounds() {
		return underlying.getBounds();
	}

	public BufferedImage grab(Rectangle area) throws IOException {
		return underlying.grab(area);
	}

	public void pointer(int buttons, int x, int y) {
		underlying.pointer(buttons, x, y);
	}

	public void key(int keysym, boolean down) {
		underlying.key(keysym, down);
	}
}
