/*
 * Receives events when the working directory or its contents change.
 */
package com.sshtools.adjuva.client.files;

import java.util.EventListener;

public interface FilesFileSystemListener extends EventListener {

	public void workingDirectoryChanged(FilesFileSystemEvent evt);

	public void directoryContentsChanged(FilesFileSystemEvent evt);
}
