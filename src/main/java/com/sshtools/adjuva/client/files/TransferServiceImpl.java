package com.sshtools.adjuva.client.files;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

import com.sshtools.adjuva.client.files.Op.Status;

/**
 * Transfer queue. Ops run one at a time on a single worker thread, in the order they were added.
 */
public class TransferServiceImpl implements TransferService {
	final static Progress DEFAULT_PROGRESS = new Progress(0, 0, "", null, null);
	final static Log log = LogFactory.getLog(TransferServiceImpl.class);

	/**
	 * Created when the class loads. getInstance always returns this instance.
	 */
	private static TransferService impl = new TransferServiceImpl();

	/**
	 * Copied on change, so a listener added on the UI thread never breaks the worker thread's
	 * walk through the list while it fires an event.
	 */
	private List<TransferListener> listeners = new CopyOnWriteArrayList<TransferListener>();
	private ThreadPoolExecutor executor;
	/**
	 * Holds every added op, including finished ones, until clear() drops those that are cancelled,
	 * errored or complete.
	 */
	private List<Op> queue = new ArrayList<Op>();

	TransferServiceImpl() {
		// A queue which only processes one job at a time
		executor = new ThreadPoolExecutor(1, 1, Long.MAX_VALUE, TimeUnit.NANOSECONDS, new LinkedBlockingQueue<Runnable>());
	}

	@Override
	public void addListener(TransferListener l) {
		listeners.add(l);
	}

	@Override
	public void removeListener(TransferListener l) {
		listeners.remove(l);
	}

	/**
	 * Get the TransferService instance
	 * 
	 * @return the instance
	 */
	public static TransferService getInstance() {
		return impl;
	}

	@Override
	public void cancelAll(FileTransferTransport transport) {
		if (transport == null) {
			executor.purge();
		} else {
			for (Op op : queue) {
				if (transport != null && !op.getTransport().equals(transport)) {
					continue;
				}
				executor.remove(op);
			}
		}
		// Only the transport's ops (every op when null) that have not finished are cancelled. An op
		// that was still waiting still reaches OpWrapper.run, which skips it but fires opComplete.
		for (Op op : queue) {
			if ((transport == null || op.getTransport().equals(transport))
					&& !op.getStatus().equals(Status.complete) && !op.getStatus().equals(Status.error)) {
				op.cancel();
			}
		}
	}

	public Collection<Op> getQueue() {
		return queue;
	}

	@Override
	public void addOp(Op op) {
		// Listeners see opAdded before the op is handed to the executor.
		queue.add(op);
		fireOpAdded(op);
		executor.execute(new OpWrapper(op));
	}

	protected void fireOpAdded(Op op) {
		for (TransferListener l : listeners) {
			l.opAdded(op);
		}
	}

	protected void fireOpRemoved(Op op) {
		for (TransferListener l : listeners) {
			l.opRemoved(op);
		}
	}

	protected void fireOpStarted(Op op) {
		for (TransferListener l : listeners) {
			l.opStarted(op);
		}
	}

	protected void fireOpInitialising(Op op) {
		for (TransferListener l : listeners) {
			l.opInitialising(op);
		}
	}

	protected void fireOpComplete(Op op) {
		for (TransferListener l : listeners) {
			l.opComplete(op);
		}
	}

	protected void fireOpProgressed(Op op) {
		for (TransferListener l : listeners) {
			l.opProgressed(op);
		}
	}

	@Override
	public void clear() {
		// The iterator's remove lets entries be dropped while walking the list. Waiting and
		// running ops stay.
		Iterator<Op> it = queue.iterator();
		while (it.hasNext()) {
			Op op = it.next();
			if (op.getStatus().equals(Status.cancelled) || op.getStatus().equals(Status.error)
					|| op.getStatus().equals(Status.complete)) {
				it.remove();
				fireOpRemoved(op);
			}
		}
	}

	/**
	 * Only leaf ops are counted: an op with children is counted through its children. A null
	 * transport matches all transports. E.g. a parent with 3 children, 2 of them complete, gives 2
	 * for Status.complete.
	 */
	@Override
	public synchronized int getTransfersOfStatus(FileTransferTransport transport, Status... status) {
		int no = 0;
		for (Op op : queue) {
			no = getTransfersOfStatus(no, op, transport, status);
		}
		return no;
	}

	private synchronized int getTransfersOfStatus(int no, Op op, FileTransferTransport transport, Status... status) {
		Collection<Op> children = op.getChildren();
		if (children == null || children.size() == 0) {
			boolean found = false;
			if (transport == null || op.getTransport().equals(transport)) {
				for (Status s : status) {
					if (op.getStatus().equals(s)) {
						found = true;
						break;
					}
				}
				if (found) {
					no++;
				}
			} else {
				// An op on another transport leaves the tally unchanged.
				return no;
			}
		} else {
			for (Op cop : children) {
				no = getTransfersOfStatus(no, cop, transport, status);
			}
		}
		return no;
	}

	public void cancelAll() {
		cancelAll(null);
	}

	/**
	 * Runs on the caller's thread without going through the executor or the queue, so no opAdded
	 * is fired.
	 */
	public void runOp(Op op) {
		(new OpWrapper(op)).run();
	}

	/**
	 * Allows a call to when the op is *actually* running, not waiting
	 */
	class OpWrapper implements Runnable {
		private Op op;

		OpWrapper(Op op) {
			this.op = op;
		}

		/**
		 * Status moves through initialising, running and then complete. opComplete fires in
		 * finally, even for an op cancelled before it started or when init or run throws.
		 */
		public void run() {
			try {
				// Now this op has reached the front of the wait queue, so it
				// can actually be initialised and run
				log.info("Starting operation " + op.toString());
				if (!op.getStatus().equals(Status.cancelled)) {
					// Run the initialisation code, the op may be cancelled or
					// errored afterwards
					op.setStatus(Status.initialising);
					log.info("Set status to initialising, firing event for " + op);
					fireOpInitialising(op);
					log.info("Actually initialising, status is now " + op.getStatus());
					op.init();
					log.info("Initialised, status is now " + op.getStatus() + " for " + op);
					// init may set the op to cancelled or error, and then run is skipped.
					if (!op.getStatus().equals(Status.cancelled) && !op.getStatus().equals(Status.error)) {
						log.info("Not cancelled, so marking as running for " + op);
						op.setStatus(Status.running);
						log.info("Firing started event for " + op);
						fireOpStarted(op);
						log.info("Fired event, actually running " + op);
						op.run();
						log.info("Completed " + op);
						// If still 'running' we must have completed it correctly
						if (op.getStatus().equals(Status.running)) {
							log.info("Was last running, so marking as complete for " + op);
							op.setStatus(Status.complete);
						} else {
							log.info("Cancelled or errored for " + op + ", " + op.getStatus());
						}
					}
				}
			} finally {
				log.info("Fired completed event for " + op);
				fireOpComplete(op);
			}
		}
	}

	public void opProgressed(Op op) {
		fireOpProgressed(op);
	}

	/**
	 * Utility method that creates a string with the elapsed time since the
	 * operation started, and the estimated time until it finishes.
	 * 
	 * @param op
	 * @return String
	 */
	public static String createRemainingTimeForOp(Op op) {
		String progress = null;
		if (op == null) {
			progress = "Idle";
		} else {
			switch (op.getStatus()) {
			case running:
				// Zero length counts as 100%, whatever the progress.
				float percent = op.getLength() == 0 ? 100f
						: (float) ((double) op.getProgress() / op.getLength()) * 100f;
				long started = op.getTimeStarted();
				long now = System.currentTimeMillis();
				long taken = now - started;
				// Elapsed time × 100 / percent, with percent floored at 1, less the elapsed time and
				// never below zero. E.g. 30000 ms at 25% gives 90000 ms.
				long togo = Math.max(0, (int) (taken * (100.0 / Math.max(percent, 1))) - taken);
				progress = formatMsAsTime(taken) + " / " + formatMsAsTime(togo);
				break;
			default:
				progress = "";
				break;
			}
		}
		return progress;
	}

	/**
	 * Utility method that simply creates a displayable minutes:seconds string
	 * from the millisecond interval supplied.
	 * 
	 * @param ms
	 * 
	 * @return String
	 */
	public static String formatMsAsTime(long ms) {
		// Seconds are not zero-padded: 65000 ms gives "1:5".
		long takenM = ms / 60000l;
		long takenS = (ms % 60000l) / 1000l;
		return takenM + ":" + takenS;
	}

	public static Progress createProgressForOp(Op op) {
		Progress progress = null;
		if (op == null) {
			progress = DEFAULT_PROGRESS;
		} else {
			long done = op.getProgress();
			long length = op.getLength();
			switch (op.getStatus()) {
			case running:
				// Zero length counts as 100%, whatever is done. The percentage is truncated toward zero.
				int percent = length == 0 ? 100 : (int) ((double) done / length * 100);
				progress = new Progress(done, length, percent + "%", Color.white, Color.blue.darker());
				break;
			case waiting:
				// Non-running states draw a full bar of 100 of 100.
				progress = new Progress(100, 100, "Waiting", Color.black, Color.lightGray);
				break;
			case initialising:
				progress = new Progress(100, 100, "Initialising", Color.white, Color.magenta.darker());
				break;
			case error:
				Throwable error = op.getError();
				progress = new Progress(done, length, error == null ? "General Error" : error.getMessage(), Color.white,
						Color.red);
				break;
			case complete:
				progress = new Progress(100, 100, "Complete", Color.white, Color.green.darker());
				break;
			// Covers cancelled and any other status.
			default:
				progress = new Progress(100, 100, "Cancelled", Color.white, Color.orange.darker());
				break;
			}
		}
		return progress;
	}

	/**
	 * The first listener to return a non-null file wins. Returns null if none does or if no
	 * listener is registered.
	 */
	public FileObject canReplace(Op op, FileObject newFile, FileObject existingFile) throws FileSystemException {
		for (TransferListener l : listeners) {
			FileObject ob = l.canReplace(op, newFile, existingFile);
			if (ob != null) {
				return ob;
			}
		}
		return null;
	}
}
