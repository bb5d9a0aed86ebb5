/* Stand-in for the maker's profile library: ProfileTransport, the connection a profile opens (a type only here). */
package com.sshtools.profile;

public interface ProfileTransport {
}
