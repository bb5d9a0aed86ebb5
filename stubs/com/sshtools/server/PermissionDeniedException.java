/*
 * Stand-in for the maker's virtual SSH server exception: a shell command refused an action.
 */
package com.sshtools.server;

public class PermissionDeniedException extends Exception {

	private static final long serialVersionUID = 1L;
}
