/*
 * Answers every setting with a fixed value: callback to localhost port 4000, monitor 0, desktop
 * and file sharing on, and every share enabled. Listeners are stored, but nothing here notifies
 * them.
 */
package com.sshtools.adjuva.client;

import com.sshtools.adjuva.client.filesharing.FileShare;

import java.util.ArrayList;
import java.util.List;

import org.freedesktop.icons.IconService;

public class FixedConfiguration implements Configuration {

	private UiContext uiContext;
	private List<Listener> listeners = new ArrayList<>();
	private List<FileShare> userShares = new ArrayList<>();

	@Override
	public String getCallbackHost() {
		return "localhost";
	}

	@Override
	public int getCallbackPort() {
		return 4000;
	}

	public IconService getIconService() {
		return null;
	}

	@Override
	public void configure(UiContext uiContext) {
		this.uiContext = uiContext;
	}

	@Override
	public void deconfigure() throws Exception {
	}

	@Override
	public boolean isShareEnabled(FileShare share) {
		return true;
	}

	@Override
	public int getMonitorToShare() {
		return 0;
	}

	@Override
	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean isDesktopSharingEnabled() {
		return true;
	}

	@Override
	public boolean isFileSharingEnabled() {
		return true;
	}

	/**
	 * Returns the backing list itself, empty at first, so shares a caller adds to it show up in
	 * later calls.
	 */
	@Override
	public List<FileShare> getUserShares() {
		return userShares;
	}
}
