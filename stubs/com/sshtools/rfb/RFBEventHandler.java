/* Stand-in for the maker's VNC viewer library: what the viewer tells its host, and asks of it. */
package com.sshtools.rfb;

public interface RFBEventHandler {

	void connected();

	void disconnected();

	void resized(int width, int height);

	void encodingChanged(RFBEncoding currentEncoding);
}
