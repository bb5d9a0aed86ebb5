package com.sshtools.adjuva.client.files;

import com.sshtools.ui.swing.XTextField;

import javax.swing.JOptionPane;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;

/**
 * Text entry of a path, resolved against the current file system (or the transport's, before one is
 * set). Enter fires an ActionEvent; a path that cannot be resolved is reported instead.
 */
public class FileNameTextField extends XTextField {

	private static final long serialVersionUID = 1L;
	private FileSystem fileSystem;
	private FileTransferTransport transport;

	public FileNameTextField() {
		super("");
	}

	public void setTransport(FileTransferTransport transport) {
		this.transport = transport;
	}

	public void setFileSystem(FileSystem fileSystem) {
		this.fileSystem = fileSystem;
	}

	public void setFile(FileObject file) {
		setText(file.getName().getPath());
	}

	/**
	 * The typed path as a file, or null when it cannot be resolved.
	 */
	public FileObject getSelectedFile() {
		try {
			return resolve();
		} catch (FileSystemException e) {
			return null;
		}
	}

	private FileObject resolve() throws FileSystemException {
		FileSystem fs = fileSystem == null ? transport.getRootFile().getFileSystem() : fileSystem;
		return fs.resolveFile(getText().trim());
	}

	@Override
	protected void fireActionPerformed() {
		try {
			resolve();
			super.fireActionPerformed();
		} catch (FileSystemException e) {
			JOptionPane.showMessageDialog(this, "Cannot go to " + getText() + "\n" + e.getMessage(), "Address",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
