/*
 * Builds and runs a queue of child ops that copy the chosen folders and files into a target
 * directory. init must run before run. It empties the target when synchronising, then walks the
 * folders and after them the files through prepareTree, which queues MkdirOp and CopyFile
 * children. Finally it sums their lengths into totalLength. run executes the children one by one
 * through the TransferServiceImpl instance and records the current one so cancel can reach it.
 * Progress is the live sum of the children's progress, while the length stays as fixed by init.
 */
package com.sshtools.adjuva.client.files;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.AllFileSelector;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;

class CopyToDir extends AbstractOp {
	
	static final Log log = LogFactory.getLog(CopyToDir.class);
	
	private FileTransferTransport transport;
	/**
	 * The chosen folders and files; each is placed directly under targetDir.
	 */
	private Collection<FileObject> remotedirs;
	private Collection<FileObject> remotefiles;
	private FileObject targetDir;
	private boolean recursive;
	private boolean synchronize;
	private List<Op> children;
	private TransferSource source;
	/**
	 * Computed once by init from the queued children.
	 */
	private long totalLength = 0L;
	private Op currentOp;
	private final TransferService transferService;
	
	public CopyToDir(final TransferService transferService, final FileTransferTransport transport, final TransferSource source, final Collection<FileObject> remotedirs, 
				final Collection<FileObject> remotefiles,  final FileObject targetDir, final boolean recursive, final boolean synchronize) {
		// A null parent makes this a top-level op.
		super(null);
		this.transferService = transferService;
		this.transport = transport;
		this.source = source;
		this.remotedirs = remotedirs;
		this.remotefiles = remotefiles;
		this.targetDir = targetDir;
		this.recursive = recursive;
		this.synchronize = synchronize;
	}
	
	public boolean isLeaf() {
		return false;
	}
	
	public Collection<Op> getChildren() {
		return children;
	}

	public void init()  {

		super.init();

		try {
			// Rebuilt on each init, so a second init discards the earlier queue.
			children = new ArrayList<Op>();
			// Synchronize empties the target first, as its confirmation warns.
			if (synchronize && targetDir.exists()) {
				// AllFileSelector deletes each existing entry together with anything beneath it.
				for (FileObject old : targetDir.getChildren())
					old.delete(new AllFileSelector());
			}
			prepareTree(remotedirs, targetDir);
			prepareTree(remotefiles, targetDir);		
			for(Op op : children) {
				if (getStatus().equals(Op.Status.cancelled)) {
					return;
				}
				// Each child adds whatever length it reports, e.g. copies of 100 and 250 bytes
				// contribute 350.
				totalLength += op.getLength();
			}
		}
		catch(TransferService.CancelException ce) {
			// A CancelException raised during the walk marks the whole op cancelled rather than
			// failed.
			setStatus(Op.Status.cancelled);
		}
		catch(IOException e) {
			TransferServiceImpl.log.error("Failed to copy. ", e);
			setError(e);
		}
	}

	public void run()  {

		started();

		log.info("Copying to dir " + targetDir + " sync " + synchronize + " recurse " + recursive);

		for(Op op : children) {

			log.info("Copying to dir " + targetDir + " sync " + synchronize + " recurse " + recursive);

			// Cancellation is checked only between children; a child that is already running is
			// stopped through cancel().
			if (getStatus().equals(Op.Status.cancelled)) {
				return;
			}
			
			// Kept so cancel() can stop the child that is running.
			currentOp = op;
			TransferServiceImpl.getInstance().runOp(op);
		}

	}

	private void prepareTree(Collection<FileObject> files, FileObject targetDir) throws IOException {
	
		// The mkdir is queued before anything inside the folder, so list order creates the folder
		// before its contents are copied. One mkdir per folder, though init walks the target twice
		// (folders, then files).
		if(!targetDir.exists() && children.stream().noneMatch(op -> op instanceof MkdirOp && op.getTarget().equals(targetDir))) {
			children.add(new MkdirOp(targetDir, transport, this));
		}

		for(FileObject child : files) {
			
			if (getStatus().equals(Op.Status.cancelled)) {
				return;
			}
			
			String filename = child.getName().getBaseName();
			if (child.getType().equals(FileType.FOLDER)) {
				filename = filename + "/";
			}
			FileObject targetFileObject = targetDir.resolveFile(filename);

			// A flat copy takes the chosen folders' own files, but none of their subfolders.
			if (child.getType().equals(FileType.FOLDER) && (recursive || targetDir == this.targetDir)) {
				try {
					prepareTree(
							Arrays.asList(child.getChildren()),
							targetFileObject);
				}
				catch(FileSystemException fse) {
					// A folder that cannot be listed is logged and skipped, and its siblings are
					// still processed.
					TransferServiceImpl.log.warn("Failed to recurse into directory.", fse);
				}
			}
			else if (child.getType().equals(FileType.FILE)) {
				// This exception escapes prepareTree and ends init through the IOException
				// handler, which records it as the op's error.
				if (targetFileObject.equals(child)) {
					throw new FileSystemException("vfs.provider/copy-file.error", 
							new Object[]{targetFileObject, child});
				}
				if(!targetFileObject.exists()) {
					children.add(new CopyFile(transferService, this, child, targetFileObject, transport));
				}
				else if(targetFileObject.exists()) {
					// Existing target, ask whether it may be replaced
					if ((targetFileObject = transferService.canReplace(this, child, targetFileObject)) != null) {
						children.add(new CopyFile(transferService, this, child, targetFileObject, transport));
					}
				}
			}
			else if (!child.getType().equals(FileType.FOLDER)) {
				// Entries that are neither files nor folders are reported and skipped.
				System.err.println(child + " is not a file or directory");
			}
		}
	}

	public void cancel() {
		super.cancel();
		// The running child is cancelled first, then every queued child. Before init() there are
		// no children yet (a waiting op), and the cancelled status alone keeps it from running.
		if (currentOp!=null) {
			currentOp.cancel();
		}
		if (getChildren() != null) {
			for(Op op : getChildren()) {
				// Only children still waiting are cancelled; finished or failed children keep
				// their status.
				if (!op.equals(currentOp) && op.getStatus().equals(Op.Status.waiting)) {
					op.cancel();
				}
			}
		}
	}

	@Override
	public synchronized long getLength() {
		return totalLength;
	}

	@Override
	public long getProgress() {
		// Before init there are no children, so progress is 0.
		long p = 0L;
		if(children != null) {
			for(Op op : children) {
				p+=op.getProgress();
			}
		}
		return p;	
	}

	@Override
	public TransferSource getSource() {
		return source;
	}

	@Override
	public FileObject getTarget() {
		return targetDir;
	}

	@Override
	public FileTransferTransport getTransport() {
		return transport;
	}	
}
