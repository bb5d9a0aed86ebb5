/* Stand-in for the maker's embedded VNC server library: passes through (the plain server finds the
 * changed area itself by comparing captures). */
package com.sshtools.rfbserver.drivers;

import com.sshtools.rfbserver.DisplayDriver;

public class DamageScannerDriver extends FilterDisplayDriver {

	public DamageScannerDriver(DisplayDriver underlying, boolean scan) {
		super(underlying);
	}
}
