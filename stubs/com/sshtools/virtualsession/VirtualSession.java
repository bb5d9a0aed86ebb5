/*
 * Stand-in for the maker's virtual session: one session (a tab's content) that a session manager
 * holds. The manager hands itself to the session with init before it shows it.
 */
package com.sshtools.virtualsession;

public interface VirtualSession {
	void init(VirtualSessionManager virtualSessionManager);
}
