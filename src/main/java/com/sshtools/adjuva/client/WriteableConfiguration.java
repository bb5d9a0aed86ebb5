/*
 * Adds setters for share, monitor and desktop-sharing choices to Configuration, with apply() to
 * commit them.
 */
package com.sshtools.adjuva.client;

import com.sshtools.adjuva.client.filesharing.FileShare;

public interface WriteableConfiguration extends Configuration {

	public void setShareEnabled(FileShare share, boolean enabled);

	void setMonitorToShare(int monitorToShare);

	void setDesktopSharingEnabled(boolean desktopSharingEnabled);

	void apply();
}
