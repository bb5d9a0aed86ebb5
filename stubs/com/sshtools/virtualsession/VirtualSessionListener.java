/*
 * Stand-in for the maker's virtual session listener: told when a session connects or its title
 * changes.
 */
package com.sshtools.virtualsession;

import java.util.EventListener;

public interface VirtualSessionListener extends EventListener {
	void connected(VirtualSession session);

	void titleChanged(VirtualSession session, String title);
}
