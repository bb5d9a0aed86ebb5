/* Stand-in for the maker's profile library: ResourceProfile, a saved connection profile (only its URI is asked for). */
package com.sshtools.profile;

public interface ResourceProfile {
	URI getURI();
}
