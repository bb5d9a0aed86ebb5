/*
 * Keeps the client's sharing settings in the user preferences tree under the "adjuva" node, with
 * child nodes "files", "files/shares", "files/userShares" and "desktop". Setters and the
 * user-share add/remove methods only stage changes in fields. apply() writes the staged changes
 * into the preference nodes, clears them and then calls super.apply(). Getters read stored values
 * with defaults, so staged changes are not visible until apply() runs.
 */
package com.sshtools.adjuva.client;

import com.sshtools.adjuva.client.filesharing.FileShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.VFS;

public class PreferenceBasedConfiguration extends AbstractConfiguration implements WriteableConfiguration {
	public final static Log LOG = LogFactory.getLog(PreferenceBasedConfiguration.class);
	public final static Preferences ROOT = Preferences.userRoot().node("adjuva");
	
	private Preferences shares;
	private Preferences desktop;
	private Preferences files;
	private Map<FileShare, Boolean> newShareEnablement = new HashMap<>();
	/**
	 * Integer.MIN_VALUE marks "no monitor change staged", so that value itself can never be saved.
	 */
	private int newMonitorToShare = Integer.MIN_VALUE;
	/**
	 * Null means no change is staged; apply() writes the value only when it is non-null.
	 */
	private Boolean newDesktopSharingEnabled;
	private Boolean newFileSharingEnabled;
	private Preferences userShares;
	private List<FileShare> userSharesToAdd = new ArrayList<>();
	private List<FileShare> userSharesToRemove = new ArrayList<>();

	public PreferenceBasedConfiguration() {
		files = ROOT.node("files");
		shares = files.node("shares");
		userShares = files.node("userShares");
		desktop = ROOT.node("desktop");
	}

	@Override
	public String getCallbackHost() {
		return "callback.host.example";
	}

	@Override
	public int getCallbackPort() {
		return 4000;
	}

	@Override
	public boolean isShareEnabled(FileShare share) {
		return shares.getBoolean(share.getName(), share.isEnabledByDefault());
	}

	@Override
	public int getMonitorToShare() {
		// Returns -1 when no monitor has been stored.
		return desktop.getInt("monitor", -1);
	}

	@Override
	public void setShareEnabled(FileShare share, boolean enabled) {
		newShareEnablement.put(share, enabled);
	}

	@Override
	public void setMonitorToShare(int monitor) {
		newMonitorToShare = monitor;
	}

	@Override
	public void apply() {
		/* First remove and add any changes to user shares */
		for(FileShare s : userSharesToAdd) {
			Preferences p = userShares.node(s.getName());
			p.put("path", s.getFileObject().getName().getURI());	
		}
		userSharesToAdd.clear();
		for(FileShare s : userSharesToRemove) {
			Preferences p = userShares.node(s.getName());
			try {
				p.removeNode();
			} catch (BackingStoreException e) {
				LOG.warn("Failed to remove user share.", e);
			}
		}
		userSharesToRemove.clear();
		
		/* Now apply share enablements */
		for(FileShare s : newShareEnablement.keySet()) {
			// Enablement is keyed by share name, so two shares with the same name share one flag.
			shares.putBoolean(s.getName(), newShareEnablement.get(s));
		}
		
		newShareEnablement.clear();
		if(newMonitorToShare != Integer.MIN_VALUE) {
			desktop.putInt("monitor", newMonitorToShare);
			newMonitorToShare = Integer.MIN_VALUE;
		}
		if(newDesktopSharingEnabled != null) {
			desktop.putBoolean("enabled", newDesktopSharingEnabled);
			newDesktopSharingEnabled = null;
		}
		if(newFileSharingEnabled != null) {
			files.putBoolean("enabled", newFileSharingEnabled);
			newFileSharingEnabled = null;
		}

		super.apply();
	}

	@Override
	public boolean isDesktopSharingEnabled() {
		return desktop.getBoolean("enabled", true);
	}

	@Override
	public void setDesktopSharingEnabled(boolean desktopSharingEnabled) {
		newDesktopSharingEnabled = desktopSharingEnabled;
	}

	@Override
	public boolean isFileSharingEnabled() {
		return files.getBoolean("enabled", true);
	}

	public void setFileSharingEnabled(boolean fileSharingEnabled) {
		newFileSharingEnabled = fileSharingEnabled;
	}

	@Override
	public List<FileShare> getUserShares() {
		List<FileShare> shares = new ArrayList<>();
		try {
			for(String n : userShares.childrenNames()) {
				Preferences shareNode = userShares.node(n);
				try {
					// A node without "path" resolves the empty string; any resolve failure is
					// logged and that share is left out of the list.
					FileObject fob = VFS.getManager().resolveFile(shareNode.get("path", ""));
					shares.add(new FileShare(fob, n, true));
				} catch (Exception e) {
					LOG.warn("Failed to get share.", e);
				}
			}
			return shares;
		} catch (BackingStoreException bse) {
			// Failure to list the child nodes is rethrown unchecked, so callers of addUserShare
			// and removeUserShare see it too.
			throw new RuntimeException(bse);
		}
	}

	public void addUserShare(FileShare share) {
		// Duplicates are found with FileShare equality against both stored and staged shares.
		// Removing the share from the pending removals means a remove followed by an add leaves
		// only the add.
		if(getUserShares().contains(share)) {
			throw new IllegalStateException("Already exists.");
		}
		if(userSharesToAdd.contains(share)) {
			throw new IllegalStateException("Already added.");
		}
		userSharesToRemove.remove(share);
		userSharesToAdd.add(share);
		// Stages the share's default enablement so apply() writes an explicit flag for it.
		newShareEnablement.put(share, share.isEnabledByDefault());
	}

	public void removeUserShare(FileShare share) {
		// Only shares already stored, as returned by getUserShares, can be removed. A pending add
		// of the same share is cancelled.
		if(!getUserShares().contains(share)) {
			throw new IllegalStateException("Doesn't exist.");
		}
		if(userSharesToRemove.contains(share)) {
			throw new IllegalStateException("Already removed.");
		}
		userSharesToAdd.remove(share);
		userSharesToRemove.add(share);
	}

	@Override
	public void deconfigure() throws Exception {
	}

}
