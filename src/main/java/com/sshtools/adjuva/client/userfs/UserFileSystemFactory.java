/*
 * Chooses a user file system for the running platform through a shared factory instance that
 * callers can replace.
 */
package com.sshtools.adjuva.client.userfs;

import org.apache.commons.lang.SystemUtils;

public class UserFileSystemFactory {

	static private UserFileSystemFactory instance = new UserFileSystemFactory();

	static public UserFileSystemFactory get() {
		return instance;
	}

	/**
	 * Later calls to get() return this factory, so its create() decides which implementation
	 * callers receive from then on.
	 */
	static public void set(UserFileSystemFactory factory) {
		instance = factory;
	}

	public UserFileSystem create() {
		if (SystemUtils.IS_OS_LINUX) {
			return new LinuxUserFileSystem();
		}
		return new DefaultUserFileSystem();
	}
}
