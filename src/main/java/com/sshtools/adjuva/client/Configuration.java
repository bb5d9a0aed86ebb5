/*
 * Settings the client reads: callback host and port, which file shares are offered and enabled,
 * which monitor to share, and listeners for changes.
 */
package com.sshtools.adjuva.client;

import com.sshtools.adjuva.client.filesharing.FileShare;

import java.util.List;

public interface Configuration extends UiContext.UiContextComponent {

	public interface Listener {
		void configurationChanged();
	}
	
	void addListener(Listener listener);
	void removeListener(Listener listener);
	
	String getCallbackHost();
	int getCallbackPort();
	
	boolean isShareEnabled(FileShare share);
	int getMonitorToShare();
	boolean isDesktopSharingEnabled();
	boolean isFileSharingEnabled();
	List<FileShare> getUserShares();

}
