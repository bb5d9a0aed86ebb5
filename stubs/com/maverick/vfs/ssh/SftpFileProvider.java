/*
 * Stand-in for the maker's SFTP provider for commons-vfs2: commons-vfs2's own provider, except
 * that options carrying a session (SftpFileSystemConfigBuilder.setSshClient) get a file system
 * built on that session. It is shared, so closing the file system leaves it open, and once it
 * drops no new session (without credentials) is tried.
 */
package com.maverick.vfs.ssh;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import java.io.IOException;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.GenericFileName;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystem;

public class SftpFileProvider extends org.apache.commons.vfs2.provider.sftp.SftpFileProvider {

	@Override
	protected FileSystem doCreateFileSystem(FileName name, FileSystemOptions opts) throws FileSystemException {
		final Session session = SftpFileSystemConfigBuilder.getInstance().getSshClient(opts);
		if (session == null)
			return super.doCreateFileSystem(name, opts);
		return new SftpFileSystem((GenericFileName) name, session, opts) {
			private ChannelSftp idle;

			@Override
			protected ChannelSftp getChannel() throws IOException {
				if (!session.isConnected())
					throw new FileSystemException("vfs.provider.sftp/connect.error", getRootName());
				ChannelSftp channel;
				synchronized (this) {
					channel = idle;
					idle = null;
				}
				return channel != null ? channel : super.getChannel();
			}

			@Override
			protected synchronized void putChannel(ChannelSftp channel) {
				if (idle == null && channel.isConnected() && !channel.isClosed())
					idle = channel;
				else
					channel.disconnect();
			}

			@Override
			protected synchronized void doCloseCommunicationLink() {
				if (idle != null)
					idle.disconnect();
				idle = null;
			}
		};
	}
}
