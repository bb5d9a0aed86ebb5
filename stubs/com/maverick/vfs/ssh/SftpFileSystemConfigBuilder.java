/*
 * Stand-in for the maker's SFTP configuration builder for commons-vfs2: it keeps an already
 * connected JSch session in the file system options, for SftpFileProvider to build on.
 */
package com.maverick.vfs.ssh;

import com.jcraft.jsch.Session;

import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystem;

public class SftpFileSystemConfigBuilder extends FileSystemConfigBuilder {
	private static final SftpFileSystemConfigBuilder INSTANCE = new SftpFileSystemConfigBuilder();

	public static SftpFileSystemConfigBuilder getInstance() {
		return INSTANCE;
	}

	/**
	 * The session's server runs no "id" command, so commons-vfs is told not to try exec.
	 */
	public void setSshClient(FileSystemOptions opts, Session session) {
		setParam(opts, "sshClient", session);
		org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder.getInstance()
				.setDisableDetectExecChannel(opts, true);
	}

	Session getSshClient(FileSystemOptions opts) {
		return getParam(opts, "sshClient");
	}

	@Override
	protected Class<? extends FileSystem> getConfigClass() {
		return SftpFileSystem.class;
	}
}
