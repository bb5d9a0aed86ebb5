/* Stand-in for the maker's embedded VNC server library: passes through (the plain server sends raw
 * rectangles only). */
package com.sshtools.rfbserver.drivers;

import com.sshtools.rfbserver.DisplayDriver;

public class CopyRectDisplayDriver extends FilterDisplayDriver {

	public CopyRectDisplayDriver(DisplayDriver underlying) {
		super(underlying);
	}
}
