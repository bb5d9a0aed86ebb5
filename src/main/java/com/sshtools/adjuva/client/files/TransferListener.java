/*
 * Callbacks for a transfer op's lifecycle (added, initialising, started, progressed, complete,
 * removed); for canReplace the service takes the first non-null FileObject a listener returns.
 */
package com.sshtools.adjuva.client.files;

import java.util.EventListener;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

public interface TransferListener extends EventListener {
    public void opComplete(Op op);

    public void opStarted(Op op);

    public void opAdded(Op op);

    public void opProgressed(Op op);

    public void opInitialising(Op op);

    public void opRemoved(Op op);

    public FileObject canReplace(Op op, FileObject newFile, FileObject existingFile) throws FileSystemException;
}
