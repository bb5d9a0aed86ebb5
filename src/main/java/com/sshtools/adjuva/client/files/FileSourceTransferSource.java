/*
 * Presents a file object as a transfer source that always shows the directory icon and is
 * described by its full URI rather than its path.
 */
package com.sshtools.adjuva.client.files;

import javax.swing.Icon;

import org.apache.commons.vfs2.FileObject;

public class FileSourceTransferSource implements TransferSource {
	
	private FileObject source;
	
	public FileSourceTransferSource(FileObject source) {
		this.source = source;
	}

	public FileObject getSource() {
		return source;
	}
	
	public Icon getIcon() {
		return FileNameRenderer.DIRECTORY_ICON;
	}
	
	public String getDescription() {
		return source.getName().getURI();
	}

}
