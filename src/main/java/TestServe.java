/*
 * Listens on TCP port 3333 forever, accepting each connection and closing it straight away, and
 * prints a line before and after each one.
 */
import java.net.ServerSocket;
import java.net.Socket;

public class TestServe {
	public static void main(String[] args) throws Exception {
		ServerSocket ss = new ServerSocket(3333);
		while(true) {
			System.out.println("Waiting to accept on port " +ss.getLocalPort());
			Socket s = ss.accept();
			System.out.println("Accepted, closing");
			s.close();
			System.out.println("Accepted, closed");
		}
	}
}
