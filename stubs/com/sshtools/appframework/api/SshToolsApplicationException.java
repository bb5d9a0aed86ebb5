/*
 * Stand-in for the maker's application framework exception (com.sshtools.appframework.api.SshToolsApplicationException).
 */
package com.sshtools.appframework.api;

public class SshToolsApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SshToolsApplicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
