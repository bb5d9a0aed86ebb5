/*
 * Stand-in for the maker's application framework file helpers (com.sshtools.appframework.util.IOUtil).
 */
package com.sshtools.appframework.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class IOUtil {

	/** Closes the stream if there is one, ignoring failures. */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/** Deletes the folder and everything below it (links are removed, not followed); true when it is gone. */
	public static boolean recurseDeleteDirectory(File dir) {
		File[] children = java.nio.file.Files.isSymbolicLink(dir.toPath()) ? null : dir.listFiles();
		if (children != null) {
			for (File f : children)
				recurseDeleteDirectory(f);
		}
		return dir.delete() || !dir.exists();
	}
}
