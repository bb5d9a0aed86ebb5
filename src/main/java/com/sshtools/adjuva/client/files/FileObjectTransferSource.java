/*
 * Wraps one file object as a transfer source and describes it by its path. The folder or plain
 * file icon is chosen once, at construction, from the object's type.
 */
package com.sshtools.adjuva.client.files;

import javax.swing.Icon;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;

public class FileObjectTransferSource implements TransferSource {
	
	private FileObject file;
	private Icon icon;

	/**
	 * getType may throw, so construction can fail with a FileSystemException.
	 */
	public FileObjectTransferSource(FileObject file) throws FileSystemException {
		if(file.getType().equals(FileType.FOLDER)) {
			icon = FileNameRenderer.DIRECTORY_ICON;
		}
		else {
			icon = FileNameRenderer.FILE_ICON;
		}
		this.file = file;
	}
	
	public FileObject getFile() {
		return file;
	}
	
	public Icon getIcon() {
		return icon;
	}
	
	public String getDescription() {
		return file.getName().getPath();
	}

}
