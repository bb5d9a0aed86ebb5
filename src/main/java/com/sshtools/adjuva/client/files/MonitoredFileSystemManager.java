package com.sshtools.adjuva.client.files;

import org.apache.commons.vfs2.FileChangeEvent;
import org.apache.commons.vfs2.FileListener;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.cache.SoftRefFilesCache;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;

/**
 * A file system manager that reports files created, changed and deleted in any of its file systems.
 * Every file object a file system makes passes through the manager's files cache, so the cache
 * puts one listener on each of them (by name); the file systems fire their events to it.
 */
public class MonitoredFileSystemManager extends DefaultFileSystemManager {

	public interface FileObjectChangeListener {
		void fireNewFile(FileObject file);

		void fireUpdatedFile(FileObject file);

		void fireDeletedFile(FileObject file);
	}

	public MonitoredFileSystemManager(final FileObjectChangeListener changeListener) throws FileSystemException {
		final FileListener fileListener = new FileListener() {
			public void fileCreated(FileChangeEvent event) {
				changeListener.fireNewFile(event.getFileObject());
			}

			public void fileChanged(FileChangeEvent event) {
				changeListener.fireUpdatedFile(event.getFileObject());
			}

			public void fileDeleted(FileChangeEvent event) {
				changeListener.fireDeletedFile(event.getFileObject());
			}
		};
		setFilesCache(new SoftRefFilesCache() {
			@Override
			public void putFile(FileObject file) {
				super.putFile(file);
				// A file made again after its cached object was collected keeps a single listener.
				file.getFileSystem().removeListener(file, fileListener);
				file.getFileSystem().addListener(file, fileListener);
			}
		});
	}
}
