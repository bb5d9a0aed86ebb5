/*
 * Copies one file's content from a source file object to a target file object, as a leaf in a tree
 * of transfer ops. The constructor records the source size as the expected length. run streams the
 * data in chunks, adds each chunk to progress and notifies the transfer service after every read,
 * so listeners can poll getProgress. Cancellation is checked between reads, and failures are
 * recorded with setError. Whatever the outcome, progress is set to length at the end, so a parent
 * that sums its children's progress reaches its total.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.util.IOUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

class CopyFile extends AbstractOp {

	private final TransferService transferService;
	private FileObjectTransferSource source;
	private FileObject target;
	private FileTransferTransport transport;
	private long progress;
	private long length;
	private OutputStream outputStream;
	private InputStream inputStream;
	
	public CopyFile(final TransferService transferService, final Op parent, final FileObject source, final FileObject target, final FileTransferTransport transport) throws FileSystemException {
		super(parent);
		// Copying a file onto itself is refused here, before the op can be queued.
		if (source.equals(target)) {
			throw new FileSystemException("vfs.provider/copy-file.error", new Object[]{source, target});
		}
		this.transferService = transferService;
		this.source = new FileObjectTransferSource(source);
		this.target = target;
		this.transport = transport;
		// The size is read once, so a source that grows or shrinks later only shows up as the
		// warning at the end of run.
		this.length = source.getContent().getSize();
	}
	
	@Override
	public Collection<Op> getChildren() {
		// A leaf op returns null rather than an empty collection.
		return null;
	}

	@Override
	public long getLength() {
		return length;
	}

	@Override
	public long getProgress() {
		return progress;
	}

	@Override
	public TransferSource getSource() {
		return source;
	}

	@Override
	public FileObject getTarget() {
		return target;
	}

	@Override
	public FileTransferTransport getTransport() {
		return transport;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public void run() {
		try {

			started();
			TransferServiceImpl.log.info("Copying " + source + " to " + target);
			
			inputStream = source.getFile().getContent().getInputStream();
			try {
				outputStream = target.getContent().getOutputStream();
				try {
	
					// Read the data
					byte[] buffer = new byte[1536];
					int read;
					// read returns -1 at end of stream, ending the loop. A read of 0 bytes writes
					// nothing but is still reported to the service.
					while ((read = inputStream.read(buffer)) > -1) {
						if (getStatus().equals(Op.Status.cancelled)) {
							// Returning here still runs every finally block, so both streams are
							// closed and progress jumps to length.
							return;
						}
						if(read > 0) {
							outputStream.write(buffer, 0, read);
							progress += read;
						}
						// Called once per chunk, e.g. 683 times for a 1048576-byte file read 1536
						// bytes at a time.
						transferService.opProgressed(this);
						Thread.yield();
					}
				}
				finally {
					IOUtil.closeStream(outputStream);
				}
			}
			finally {
				IOUtil.closeStream(inputStream);
			}		
			TransferServiceImpl.log.info("Copied " + source + " to " + target);
			
			
			// The bytes written are compared with the size taken at construction. A mismatch is
			// only logged, and the op is not marked as failed.
			if (progress != length) {
				TransferServiceImpl.log.warn("Didn't read the expected number of bytes. Expectred " + length + " but read " + progress);
			}
			
		}
		catch(Exception e) {
			setError(e);
			TransferServiceImpl.log.error("Failed to copy " + source + " to " + target, e);
		}
		finally {
			// The same streams are closed once more, covering exits that never reached the inner
			// finally blocks.
			IOUtil.closeStream(outputStream);
			IOUtil.closeStream(inputStream);
			// Set on success, failure and cancel alike, so a finished op always reports full
			// progress.
			progress = length;
		}
	}

}
