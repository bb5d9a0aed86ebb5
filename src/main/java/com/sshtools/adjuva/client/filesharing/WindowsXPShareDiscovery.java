/*
 * Finds local folders to offer as file shares, using the Windows XP layout under user.home, where
 * pictures, videos and music sit inside "My Documents". Unlike the Linux discovery, the home
 * directory is listed but disabled by default, and no Documents share is offered. Each path is
 * resolved through the default VFS manager and added only if it exists. Resolution errors are
 * logged and skipped.
 */
package com.sshtools.adjuva.client.filesharing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;

public class WindowsXPShareDiscovery extends DefaultShareDiscovery {

	static final Log LOG = LogFactory.getLog(WindowsXPShareDiscovery.class);
	

	@Override
	public List<FileShare> getShares() {
		List<FileShare> shares = new ArrayList<FileShare>();
		// The false flag lists home but leaves it off until the user enables it.
		addIfExists(System.getProperty("user.home"),"Home Directory", false, shares);
		addIfExists(System.getProperty("user.home") + File.separator + "Desktop", "Desktop", true, shares);
		addIfExists(System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "My Pictures", "Pictures", true, shares);
		addIfExists(System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "My Videos", "Videos", true, shares);
		addIfExists(System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "My Music", "Music", true, shares);
		return shares;
	}

	/**
	 * Returns nothing; on failure it logs at debug level and leaves the path out.
	 */
	private void addIfExists(String path, String name, boolean enabledByDefault, List<FileShare> shares) {
		try {
			addIfExists(VFS.getManager().resolveFile(path), name, enabledByDefault, shares);
		} catch (FileSystemException e) {
			LOG.debug("Skipping " + path + " because an error occured locating it.", e);
		}
	}

	private void addIfExists(FileObject fileObject, String name, boolean enabledByDefault, List<FileShare> shares) throws FileSystemException {
		if (fileObject.exists())
			shares.add(new FileShare(fileObject, name, enabledByDefault));
	}
}
