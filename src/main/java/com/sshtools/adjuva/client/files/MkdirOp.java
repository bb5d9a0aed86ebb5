/*
 * Queue operation that creates a single folder. It is a leaf with no children and a fixed length
 * of 1, so progress moves from 0 to 1 when run finishes, whether the folder was created or not. A
 * failure is logged and recorded with setError rather than thrown.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.ui.IconStore;

import java.util.Collection;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * {@link Op} implementation for creating a folder.
 */
class MkdirOp extends AbstractOp {
	/**
	 * Ranges from 0 to getLength(), which is 1, so the op reports either nothing done or all done.
	 */
	private int progress = 0;
	private FileObject dir;
	private FileTransferTransport transport;
	private TransferSource source;

	MkdirOp(FileObject dir, FileTransferTransport transport, Op parent) {
		super(parent);
		// The source label names the transport's root URI rather than the new folder, so every
		// MkdirOp on the same transport shows the same description.
		this.source = new SimpleTransferSource("Create directory in "
				+ transport.getRootFile().getName().getURI(), IconStore
				.getInstance().getIcon("folder-new", 16));				
		this.dir = dir;
		this.transport = transport;
	}

	public Collection<Op> getChildren() {
		return null;
	}
	
	public long getLength() {
		return 1;
	}
	
	public long getProgress() {
		return progress;
	}

	public TransferSource getSource() {
		return source;
	}
	
	public FileObject getTarget() {
		return dir;
	}
	
	public FileTransferTransport getTransport() {
		return transport;
	}
	
	public boolean isLeaf() {
		return true;
	}
	
	/**
	 * Creates the folder, recording any error. Progress is marked complete
	 * either way.
	 */
	public void run() {
		try {
			// Marks the op as started before the attempt, so a failed creation still counts as
			// started and then errored.
			started();
			TransferServiceImpl.log.info("Creating folder " + dir);
			dir.createFolder();
		} catch (FileSystemException e) {
			TransferServiceImpl.log.error("Failed to create folder.", e);
			setError(e);
		} finally {
			// Set in finally so progress reaches its full length on success and on failure alike.
			progress = 1;
		}
	}
	
}
