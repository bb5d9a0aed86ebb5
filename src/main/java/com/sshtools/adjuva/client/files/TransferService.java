/*
 * Queues transfer ops and notifies listeners; ops can be cancelled per transport or all together,
 * finished ones cleared and leaf ops counted by status. TransferServiceImpl runs added ops one at
 * a time on a worker thread, and runOp on the caller's thread.
 */
package com.sshtools.adjuva.client.files;

import java.util.Collection;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

public interface TransferService {
    class CancelException extends RuntimeException {

    }

    void addListener(TransferListener l);

    void cancelAll(FileTransferTransport transport);

    void removeListener(TransferListener l);

    void addOp(Op op);
    
    Collection<Op> getQueue();

    void clear();

    int getTransfersOfStatus(FileTransferTransport transport, Op.Status... status);

    void cancelAll();

    void runOp(Op op);

    void opProgressed(Op op);

    FileObject canReplace(Op op, FileObject newFile, FileObject existingFile) throws FileSystemException;
}
