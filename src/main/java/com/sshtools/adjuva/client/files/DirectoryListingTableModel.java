/*
 * Contract for a directory listing model: init with a transport, load a directory's children, then
 * look up, remove and re-sort rows. Toggles control case-sensitive sorting, folders first and
 * hidden files.
 */
package com.sshtools.adjuva.client.files;

import org.apache.commons.vfs2.FileObject;

public interface DirectoryListingTableModel {
	
	public abstract void setCaseSensitive(boolean selected);

	public abstract void setFoldersFirst(boolean selected);

	public abstract FileObject getCurrentDirectory();

	public abstract void setShowHiddenFiles(boolean hidden);

	public abstract int getRowCount();

	public abstract void resort();

	public abstract void load(FileObject currentDirectory, FileObject[] children);

	public abstract void remove(FileObject file);

	public abstract FileObject getFileAt(int rowIndex);


	public abstract void init(final FileTransferTransport transport);

	public abstract int indexOf(FileObject found);

}
