/* Stand-in for the maker's profile library: AuthenticationException, a failed login to a resource. */
package com.sshtools.profile;

public class AuthenticationException extends ProfileException {
	public AuthenticationException(String message) {
		super(message);
	}
}
