/* Stand-in for the maker's profile library: ProfileException, a failure about a connection profile. */
package com.sshtools.profile;

public class ProfileException extends Exception {
	public ProfileException(String message) {
		super(message);
	}
}
