/*
 * Swappable singleton that picks a ShareDiscovery for the running operating system; set replaces
 * the shared instance, for example with a subclass that overrides create.
 */
package com.sshtools.adjuva.client.filesharing;

import org.apache.commons.lang.SystemUtils;

public class ShareDiscoveryFactory {

	private static ShareDiscoveryFactory instance = new ShareDiscoveryFactory();
	
	public static ShareDiscoveryFactory get() {
		return instance;
	}
	
	public static void set(ShareDiscoveryFactory factory) {
		instance = factory;
	}
	
	/**
	 * Linux gets the Linux discovery, any Windows gets the XP-layout discovery, and everything
	 * else gets the empty default.
	 */
	public ShareDiscovery create() {
		if(SystemUtils.IS_OS_LINUX)
			return new LinuxShareDiscovery();
		else if(SystemUtils.IS_OS_WINDOWS_XP)
			return new WindowsXPShareDiscovery();
		else if(SystemUtils.IS_OS_WINDOWS)
			return new WindowsXPShareDiscovery();
		return new DefaultShareDiscovery();
	}
}
