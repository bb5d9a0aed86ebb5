package com.sshtools.adjuva.client.desktopsharing;

import com.sshtools.adjuva.client.UiContext;

import java.io.IOException;

public interface DesktopSharingService extends UiContext.UiContextComponent {

	/**
	 * Declares no methods.
	 */
	interface Listener {

	};

	/**
	 * Get the URL for this desktop.
	 * 
	 * @return URL
	 */
	String getSchemeName();

	/**
	 * Enable desktop sharing.
	 * 
	 * @throws IOException
	 */
	void enable() throws IOException;

	/**
	 * Disable desktop sharing.
	 * 
	 * @throws IOException
	 */
	void disable() throws IOException;

	/**
	 * Determine if desktop sharing is enabled.
	 * 
	 * @return enabled
	 */
	boolean isEnabled();

	/**
	 * Get the number of monitors.
	 * 
	 * @return number of monitors
	 */
	int getMonitorCount();

}
