/* Stand-in for the maker's embedded VNC server library: the screen the server shares. Rectangles and
 * points are in screen coordinates. */
package com.sshtools.rfbserver;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

public interface DisplayDriver {

	/** The shared part of the screen. */
	Rectangle getBounds();

	BufferedImage grab(Rectangle area) throws IOException;

	/** RFB button mask: bit 0 left, 1 middle, 2 right, 3 wheel up, 4 wheel down. */
	void pointer(int buttons, int x, int y);

	/** An X keysym pressed or released. */
	void key(int keysym, boolean down);
}
