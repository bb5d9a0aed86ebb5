/* Stand-in for the maker's VNC viewer library: the connection a viewer runs over. */
package com.sshtools.rfb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface RFBTransport {

	int getPort();

	String getHostname();

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	void close() throws IOException;
}
