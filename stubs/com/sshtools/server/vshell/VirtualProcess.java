/*
 * Stand-in for the maker's virtual shell process: what a shell command run by the callback's exec
 * writes to. Its console writes lines to the exec channel's output.
 */
package com.sshtools.server.vshell;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class VirtualProcess {

	private final Console console;

	public VirtualProcess(OutputStream out) {
		console = new Console(out);
	}

	public Console getConsole() {
		return console;
	}

	public static class Console {
		private final OutputStream out;

		Console(OutputStream out) {
			this.out = out;
		}

		public void printStringNewline(String line) throws IOException {
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}
}
