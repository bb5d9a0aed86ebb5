package com.sshtools.adjuva.client;

import com.sshtools.adjuva.client.commands.Share;
import com.sshtools.adjuva.client.filesharing.FileShare;
import com.sshtools.virtualsshd.callback.client.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps the callback connection to the hub and mirrors enabled file shares as mounts named "/"
 * plus the share name.
 */
public class HubConnectionManager implements UiContext.UiContextComponent {

	static final Log LOG = LogFactory.getLog(HubConnectionManager.class);

	private Callback callback;
	private UiContext uiContext;
	private List<FileShare> lastMounted;

	@Override
	public void configure(UiContext uiContext) throws Exception {

		this.uiContext = uiContext;

		Configuration configuration = uiContext.getConfiguration();
		callback = new Callback(configuration.getCallbackHost(), configuration.getCallbackPort(),
				Preferences.userRoot().node("adjuvaClient"));
		// Answers the assistant's "share" exec: what the customer shares.
		callback.registerCommand(Share.class);
		callback.addListener(new EventListener());
		callback.setMemo("Adjuva");
		// Time to live of one hour: 60 × 60 × 1000 = 3,600,000 ms.
		callback.setTimeToLive(60 * 60 * 1000);
		callback.setPersistent(true);
		callback.setPersistentClientDetails(true);
		callback.setStayConnected(true);

		// An expired callback is stopped before any shares are mounted.
		if (callback.isExpired())
			callback.stopCallback();

		share();
	}

	/**
	 * Can run again after settings change. It first unmounts shares from the previous pass that
	 * are now disabled or no longer offered, then mounts every enabled share not yet mounted.
	 */
	public void share() throws Exception {

		// Lets not reconfigure mounts if file sharing is disabled
		// Discovered shares come first, then user shares. With file sharing disabled the enabled
		// list stays empty, so nothing is mounted and lastMounted becomes empty.
		List<FileShare> shares = new ArrayList<>(uiContext.getShareDiscovery().getShares());
		shares.addAll(uiContext.getConfiguration().getUserShares());
		List<FileShare> enabledShares = new ArrayList<>();
		if (uiContext.getConfiguration().isFileSharingEnabled()) {
			for (FileShare share : shares) {
				if (uiContext.getConfiguration().isShareEnabled(share))
					enabledShares.add(share);
			}
		}

		if (lastMounted != null) {
			for (FileShare mount : lastMounted) {
				if (!enabledShares.contains(mount)) {
					/*
					 * Share is removed if global sharing is disabled, if this specific mount is
					 * disabled, or if it is no longer offered (a removed user share)
					 */
					if (callback.isMounted("/" + mount.getName())) {
						callback.unmount("/" + mount.getName());
					}
				}
			}
		}

		for (FileShare mount : enabledShares) {
			// The isMounted check makes repeated calls skip mounts that already exist.
			if (!callback.isMounted("/" + mount.getName()))
				callback.mount("/" + mount.getName(), mount.getFileObject().getName().getURI());
		}

		lastMounted = enabledShares;
	}

	public Callback getCallback() {
		return callback;
	}

	public void connect() throws Exception {
		callback.startCallback();
	}

	/**
	 * Tells the operator about the shared desktop only when the service is actually running.
	 */
	private void operatorAttached() {
		if (uiContext.getDesktopSharingService().isEnabled())
			callback.sendMessage(
					"Client has shared their desktop on " + uiContext.getDesktopSharingService().getSchemeName());
	}

	/**
	 * Desktop sharing starts when an operator begins attaching, if the configuration allows it. A
	 * failure is logged and the attach goes on.
	 */
	private void operatorAttaching() {
		try {
			if (uiContext.getConfiguration().isDesktopSharingEnabled()
					&& !uiContext.getDesktopSharingService().isEnabled()) {
				LOG.info("Enabling desktop sharing");
				uiContext.getDesktopSharingService().enable();
			}
		} catch (IOException e) {
			LOG.error("Failed to start desktop sharing service.", e);
		}
	}

	private void operatorDetached() {
		try {
			if (uiContext.getDesktopSharingService().isEnabled())
				uiContext.getDesktopSharingService().disable();
		} catch (IOException e) {
			LOG.error("Failed to start desktop sharing service.", e);
		}
	}

	class EventListener implements Callback.Listener {
		@Override
		public void stateChanged(Callback.CallbackState oldState, Callback.CallbackState newState) {
			// STARTED and STOPPING need no action. Any other state entered directly from ATTACHED
			// counts as the operator leaving, which turns desktop sharing off.
			if (newState == Callback.CallbackState.STARTED || newState == Callback.CallbackState.STOPPING) {
			} else if (newState == Callback.CallbackState.ATTACHING) {
				operatorAttaching();
			} else if (newState == Callback.CallbackState.ATTACHED) {
				operatorAttached();
			} else {
				if (oldState == Callback.CallbackState.ATTACHED) {
					operatorDetached();
				}
			}
		}
	}

	@Override
	public void deconfigure() throws Exception {

	}

}
