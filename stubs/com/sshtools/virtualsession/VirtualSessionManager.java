/*
 * Stand-in for the maker's virtual session manager: the host that holds virtual sessions. The
 * project reaches its members only through SwingVirtualSessionManager.
 */
package com.sshtools.virtualsession;

public interface VirtualSessionManager {
}
