/*
 * Declares what file views and icon lookup need from a browsable file tree: the start and root
 * files, a set of per-file attributes addressed by index (name, type, value, ordering, renderer,
 * default width), link and pipe tests, mapping of local files to FileObjects, and change
 * notifications through FileChangeListener.
 */
package com.sshtools.adjuva.client.files;

import java.io.File;
import java.net.URI;

import javax.swing.table.TableCellRenderer;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;

public interface FileTransferTransport {
	/**
	 * Callback for files that appear, change or vanish under the transport; each call is given the
	 * affected FileObject.
	 */
	public interface FileChangeListener {
		void newFile(FileObject file);

		void updatedFile(FileObject file);

		void deletedFile(FileObject file);
	}

	void addFileChangeListener(FileChangeListener fileChangeListener);

	void removeFileChangeListener(FileChangeListener fileChangeListener);

	FileObject getInitialFile();

	FileObject getRootFile();

	int getAttributeCount();

	/**
	 * The int index taken by this and the other attribute methods picks one of the
	 * getAttributeCount attributes.
	 */
	String getAttributeName(int i);

	Class<?> getAttributeClass(int i);

	Object getAttributeValue(FileObject file, int i);

	int compareAttribute(int i, FileObject o1, FileObject o2);

	boolean isLink(FileObject f);

	Class<? extends TableCellRenderer> getAttributeRendererClass(int i);

	int[] getDefaultAttributeColumnWidths();

	FileSystemManager getFileSystemManager();

	FileObject toFileObject(File f) throws FileSystemException;

	boolean isPipe(FileObject file) throws FileSystemException;

	URI getURI();

	boolean isConnected();
}
