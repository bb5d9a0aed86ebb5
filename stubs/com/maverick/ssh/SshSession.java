/*
 * Stand-in for the maker's SSH session type: here it only holds the JSch session that
 * AssistSession attached with.
 */
package com.maverick.ssh;

import com.jcraft.jsch.Session;

public class SshSession {
	private final Session session;

	public SshSession(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}
}
