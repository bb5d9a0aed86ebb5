/*
 * Provides the file-system side of a file transfer transport on Apache Commons VFS. init builds a
 * monitored file system manager with sftp and local providers and manual caching. connect resolves
 * a root folder and makes it the base for relative names, and disconnect closes it again. The
 * class also describes three attribute columns (size, read/write permissions and last-modified
 * time) with their values, types, renderers, widths and sort order, and passes the manager's file
 * change events on to registered listeners. Subclasses supply extra manager configuration, whether
 * authentication is needed, and the file system options. init must come before connect.
 */
package com.sshtools.adjuva.client.files;

import com.maverick.vfs.ssh.SftpFileProvider;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.virtualsession.VirtualSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.CacheStrategy;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.apache.commons.vfs2.provider.local.DefaultLocalFileProvider;

public abstract class AbstractFileTransferTransport implements
		FileTransferTransport, MonitoredFileSystemManager.FileObjectChangeListener {

	final static Log log = LogFactory
			.getLog(AbstractFileTransferTransport.class);

	/**
	 * Default widths of the three attribute columns, in column order. The same array instance is
	 * returned to every caller.
	 */
	private static final int[] COL_WIDTHS = new int[] { 100, 50, 200 };

	/**
	 * Set from whether the root exists after connect, and cleared by disconnect.
	 */
	private boolean connected;
	/**
	 * True only while connect is running.
	 */
	private boolean connectionPending;
	private FileObject root;
	private MonitoredFileSystemManager vfsMgr;
	private List<FileChangeListener> listeners = new ArrayList<>();

	@Override
	public int compareAttribute(int col, FileObject f1, FileObject f2) {
		try {
			switch (col) {
			case 0:
				return Long.valueOf(f1.getContent().getSize()).compareTo(
						Long.valueOf(f2.getContent().getSize()));
			case 2:
				return Long.valueOf(f1.getContent().getLastModifiedTime())
						.compareTo(
								Long.valueOf(f2.getContent()
										.getLastModifiedTime()));
			default:
				return String.valueOf(getAttributeValue(f1, col).toString())
						.compareTo(getAttributeValue(f2, col).toString());
			}
		} catch (FileSystemException e) {
			return 0;
		}
	}

	@Override
	public void addFileChangeListener(FileChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeFileChangeListener(FileChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public FileObject getInitialFile() {
		return getRootFile();
	}

	@Override
	public Class getAttributeClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return String.class;
		case 2:
			return Long.class;
		default:
			return null;
		}
	}

	@Override
	public int getAttributeCount() {
		return 3;
	}

	@Override
	public String getAttributeName(int col) {
		switch (col) {
		case 0:
			return "Size";
		case 1:
			return "Permissions";
		case 2:
			return "Last Modified";
		default:
			return null;
		}
	}

	@Override
	public Class getAttributeRendererClass(int col) {
		switch (col) {
		case 0:
			return FileSizeTableCellRenderer.class;
		case 2:
			return LastModifiedTableCellRenderer.class;
		default:
			return null;
		}
	}

	@Override
	public Object getAttributeValue(FileObject fileObject, int col) {
		switch (col) {
		case 0:
			try {
				if (fileObject.getType() == FileType.FILE)
					return new Long(fileObject.getContent().getSize());
				return Long.MIN_VALUE;
			} catch (FileSystemException e) {
			}
			return 0l;
		case 1:
			// Two letters, read then write, with '-' for each missing right; errors also give
			// "--".
			try {
				if (fileObject.isReadable()) {
					if (fileObject.isWriteable())
						return "rw";
					return "r-";
				} else if (fileObject.isWriteable())
					return "-w";
				return "--";
			} catch (FileSystemException e) {
			}
			return "--";

		case 2:
			try {
				return new Long(fileObject.getContent().getLastModifiedTime());
			} catch (FileSystemException e) {
			}
			return 0l;
		default:
			return null;
		}
	}

	@Override
	public int[] getDefaultAttributeColumnWidths() {
		return COL_WIDTHS;
	}

	@Override
	public FileObject getRootFile() {
		return root;
	}

	@Override
	public boolean isLink(FileObject file) {
		return false;
	}

	/**
	 * Providers are added and configureFileSystemManager runs before vfsMgr.init(), so a subclass
	 * can change the manager first. The manager reports file changes back to this object. A
	 * failure is rethrown as an Error.
	 */
	public void init() {
		try {
			vfsMgr = new MonitoredFileSystemManager(this);
			vfsMgr.setLogger(log);
			vfsMgr.addProvider("sftp", new SftpFileProvider());
			vfsMgr.addProvider("file", new DefaultLocalFileProvider());
			vfsMgr.setCacheStrategy(CacheStrategy.MANUAL);
			configureFileSystemManager(vfsMgr);
			vfsMgr.init();
		} catch (FileSystemException e) {
			throw new Error(e);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnectionPending() {
		return connectionPending;
	}

	public boolean isPipe(FileObject file) {
		return false;
	}

	public ProfileTransport cloneVirtualSession(VirtualSession session)
			throws CloneNotSupportedException, ProfileException {
		throw new CloneNotSupportedException();
	}

	/**
	 * When authentication is required and no options were created, an AuthenticationException is
	 * thrown. The result is whether the root exists, and connectionPending is reset in finally
	 * even when resolving throws.
	 */
	public boolean connect(String rootPath)
			throws AuthenticationException, FileSystemException {
		if (isConnected())
			throw new IllegalStateException("Already connected.");

		try {
			connectionPending = true;
			FileSystemOptions opts = createFileSystemOptions();
			if (requiresAuthentication()) {
				if (opts == null)
					throw new AuthenticationException(
							"Scheme requires authentication but not file system options have been created.");

				System.err.println("TOD: authenticator");
			}

			log.info("Connecting to " + rootPath);

			// A trailing slash is added, so "/home/user" is resolved as "/home/user/".
			if (!rootPath.endsWith("/")) {
				rootPath += "/";
			}

			if (opts != null) {
				root = vfsMgr.resolveFile(rootPath, opts);
			} else {
				root = vfsMgr.resolveFile(rootPath);
			}

			// Makes the root the base file, so relative names given to the manager are resolved
			// under it.
			vfsMgr.setBaseFile(root);

			connected = root.exists();

		} finally {
			connectionPending = false;
		}
		return connected;
	}

	protected URI getRootURI(ResourceProfile profile)
			throws URI.MalformedURIException {
		return profile.getURI();
	}

	public FileSystemManager getFileSystemManager() {
		return vfsMgr;
	}

	public abstract void configureFileSystemManager(
			DefaultFileSystemManager vfsMgr) throws FileSystemException;

	public abstract boolean requiresAuthentication();

	public abstract FileSystemOptions createFileSystemOptions();

	/**
	 * Closes the root's file system and then the manager itself, and clears root so getRootFile
	 * returns null.
	 */
	public void disconnect() throws IOException {
		if (!isConnected())
			throw new IllegalStateException("Not connected.");

		vfsMgr.closeFileSystem(root.getFileSystem());
		vfsMgr.close();
		root = null;

		connected = false;
	}

	public String getHostDescription() {
		return "No host";
	}

	public Object getProvider() {
		return null;
	}

	public boolean isCloneVirtualSessionSupported() {
		return false;
	}

	@Override
	public FileObject toFileObject(File file) throws FileSystemException {
		return getFileSystemManager().toFileObject(file);
	}

	@Override
	public void fireNewFile(FileObject file) {
		// Iterates over a copy, so a listener may add or remove listeners during the callback
		// without disturbing the loop.
		for (FileChangeListener l : new ArrayList<>(listeners)) {
			l.newFile(file);
		}
	}

	@Override
	public void fireUpdatedFile(FileObject file) {
		for (FileChangeListener l : new ArrayList<>(listeners)) {
			l.updatedFile(file);
		}
	}

	@Override
	public void fireDeletedFile(FileObject file) {
		for (FileChangeListener l : new ArrayList<>(listeners)) {
			l.deletedFile(file);
		}
	}
}
