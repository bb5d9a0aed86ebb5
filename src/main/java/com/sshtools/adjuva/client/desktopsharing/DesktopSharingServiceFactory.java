/*
 * Picks the desktop sharing implementation through a replaceable process-wide instance. On Linux,
 * unless the system property adjuva.forceEmbedded is "true", it runs "which x11vnc" and returns
 * the x11vnc service when that exits with 0; in every other case, including failure to run the
 * check, it returns the embedded RFB server.
 */
package com.sshtools.adjuva.client.desktopsharing;

import com.maverick.util.IOUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.SystemUtils;

public class DesktopSharingServiceFactory {

	static final Logger LOG = Logger.getLogger(DesktopSharingServiceFactory.class.getName());
	
	private static DesktopSharingServiceFactory instance = new DesktopSharingServiceFactory();

	public static DesktopSharingServiceFactory get() {
		return instance;
	}

	public static void set(DesktopSharingServiceFactory factory) {
		instance = factory;
	}

	public DesktopSharingService create() {

		System.err.println("EMBED: " + System.getProperty("adjuva.forceEmbedded"));
		if (!"true".equals(System.getProperty("adjuva.forceEmbedded")) && SystemUtils.IS_OS_LINUX) {
			ProcessBuilder pb = new ProcessBuilder("which", "x11vnc");
			pb.redirectErrorStream(true);
			try {
				Process p = pb.start();
				// The output is drained before waitFor, so the child cannot block on a full pipe.
				IOUtil.copy(p.getInputStream(), System.out);
				if (p.waitFor() == 0) {
					return new X11VNCDesktopSharingService();
				}
				System.err.println("Which x11vnc returned " + p.exitValue());
			} catch (Exception e) {
				// Any failure to run the check falls through to the embedded service.
				LOG.log(Level.SEVERE, "Failed to test if X11VNC is available.", e);
			}
		}
		return new EmbeddedDesktopSharingService();
	}

}
