/* Stand-in for the maker's embedded VNC server library: shares one monitor, or all of them (-1, the
 * default). */
package com.sshtools.rfbserver.drivers;

import com.sshtools.rfbserver.DisplayDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

public class WindowedDisplayDriver extends FilterDisplayDriver {

	private int monitor = -1;

	public WindowedDisplayDriver(DisplayDriver underlying) {
		super(underlying);
	}

	public void setMonitor(int monitor) {
		this.monitor = monitor;
	}

	public int getMonitorCount() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length;
	}

	@Override
	public Rectangle getBounds() {
		if (monitor < 0 || monitor >= getMonitorCount()) {
			return underlying.getBounds();
		}
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[monitor]
				.getDefaultConfiguration().getBounds();
	}
}
