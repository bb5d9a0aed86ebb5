/* Stand-in for the maker's profile library: URI, the profile's resource address (a type only here). */
package com.sshtools.profile;

public class URI {
	public static class MalformedURIException extends Exception {
	}
}
