/* Stand-in for the maker's embedded VNC server library: what the server asks of its host. */
package com.sshtools.rfbserver;

public interface RFBServerConfiguration {

	int getPort();

	int getListenBacklog();

	String getAddress();

	String getDesktopName();
}
