/*
 * Base for file operations that tracks a status starting at waiting, an optional parent operation,
 * a start time and the error that ended the operation. Subclasses call started() when work begins
 * and setError() on failure, while cancel() only changes the status.
 */
package com.sshtools.adjuva.client.files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

abstract class AbstractOp implements Op {
	final static Log log = LogFactory.getLog(AbstractOp.class);

	private Status status = Status.waiting;
	private Throwable error;
	private Op parent;
	/**
	 * Stays 0 until started() is called.
	 */
	private long timeStarted;

	AbstractOp(Op parent) {
		this.parent = parent;
	}

	public final long getTimeStarted() {
		return timeStarted;
	}

	public final Op getParent() {
		return parent;
	}

	public final Throwable getError() {
		return error;
	}

	public final Status getStatus() {
		return status;
	}

	public final void setStatus(Status status) {
		this.status = status;
	}

	public void cancel() {
		log.info("Cancelling " + toString());
		status = Status.cancelled;
	}

	public void init() {
	}

	protected final void setError(Throwable error) {
		// Once cancelled, the status stays cancelled and a later error is dropped rather than
		// stored.
		if (status.equals(Status.cancelled)) {
			// Errors arriving after cancellation are ignored
			return;
		}
		status = Status.error;
		this.error = error;
	}

	public String toString() {
		return getClass().toString();
	}

	protected final void started() {
		timeStarted = System.currentTimeMillis();
	}
}
