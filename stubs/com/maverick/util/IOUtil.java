/*
 * Stand-in for the maker's SSH library stream helper (com.maverick.util.IOUtil): copy one stream to another.
 */
package com.maverick.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

	/** Copies until the end of in; neither stream is closed. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		in.transferTo(out);
		out.flush();
	}
}
