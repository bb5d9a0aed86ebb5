/* Stand-in for the maker's VNC viewer library: what the viewer tells its host, and asks of it. */
package com.sshtools.rfb;

public interface RFBEventHandler {

	/** Asked when VNC password authentication is all the server offers; null gives up. */
	String passwordAuthenticationRequired();

	void connected();

	void disconnected();

	void resized(int width, int height);

	void encodingChanged(RFBEncoding currentEncoding);
}
