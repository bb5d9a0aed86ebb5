/*
 * Defines a queued transfer operation that runs as a Runnable and reports status, timing, length,
 * progress and error. Operations can form a tree through their parent and children.
 */
package com.sshtools.adjuva.client.files;

import java.util.Collection;

import org.apache.commons.vfs2.FileObject;

public interface Op extends Runnable {
	
	public enum Status {
		waiting,initialising,running,complete,error,cancelled;
	}
	
	void init();
	
	Op getParent();
	
	void cancel();
	
	Status getStatus();
	
	void setStatus(Status status);
	
	long getTimeStarted();
	
	Throwable getError();
	
	long getLength();
	
	long getProgress();
	
	TransferSource getSource();
	
	FileObject getTarget();
	
	FileTransferTransport getTransport();
	
	boolean isLeaf();
	
	Collection<Op> getChildren();
}
