/* Stand-in for the maker's embedded VNC server library: listens on the configuration's address and
 * port. */
package com.sshtools.rfbserver.transport;

import com.sshtools.rfbserver.RFBServerConfiguration;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerSocketRFBServerTransportFactory {

	private ServerSocket serverSocket;

	public void init(RFBServerConfiguration configuration) throws IOException {
		serverSocket = new ServerSocket(configuration.getPort(), configuration.getListenBacklog(),
				InetAddress.getByName(configuration.getAddress()));
	}

	public Socket accept() throws IOException {
		return serverSocket.accept();
	}

	public boolean isStarted() {
		return serverSocket != null && !serverSocket.isClosed();
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException ioe) {
		}
	}
}
