package com.sshtools.adjuva.client.desktopsharing;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.sshtools.adjuva.client.AssistDesktop;
import com.sshtools.adjuva.client.UiContext;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.net.Socket;
import java.net.URI;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JWindow;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DesktopSharingTest {

	static final Color COLOUR = new Color(0x66, 0x99, 0xcc);

	static DesktopSharingService service(boolean x11vnc) throws Exception {
		if (x11vnc) {
			assumeTrue(new ProcessBuilder("which", "x11vnc").start().waitFor() == 0, "x11vnc is not installed");
		}
		DesktopSharingService service = x11vnc ? new X11VNCDesktopSharingService() : new EmbeddedDesktopSharingService();
		service.configure(new UiContext());
		return service;
	}

	static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean(), what);
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void viewerShowsTheSharedScreenAndFollowsTheQuality(boolean x11vnc) throws Exception {
		DesktopSharingService service = service(x11vnc);
		JWindow window = new JWindow();
		window.getContentPane().setBackground(COLOUR);
		window.setBounds(10, 10, 150, 100);
		window.setVisible(true);
		Preferences prefs = Preferences.userRoot().node("desktop-test");
		prefs.putInt("quality", 0);
		prefs.putInt("windowX", 200);
		prefs.putInt("windowY", 150);
		service.enable();
		AssistDesktop desktop = null;
		try {
			assertTrue(service.getSchemeName().startsWith("local-sshvnc://"));
			desktop = new AssistDesktop(new Socket("127.0.0.1", URI.create(service.getSchemeName()).getPort()),
					prefs, null);
			desktop.setVisible(true);
			desktop.connect();
			Robot robot = new Robot();
			AssistDesktop d = desktop;
			// (60, 50) of the remote screen is inside the window; the viewer shows it on this screen.
			BooleanSupplier shown = () -> {
				Point p = ((JScrollPane) d.getContentPane().getComponent(0)).getViewport().getView()
						.getLocationOnScreen();
				Color c = robot.getPixelColor(p.x + 60, p.y + 50);
				return Math.abs(c.getRed() - COLOUR.getRed()) + Math.abs(c.getGreen() - COLOUR.getGreen())
						+ Math.abs(c.getBlue() - COLOUR.getBlue()) < 90 && !c.equals(COLOUR);
			};
			waitFor(shown, "low quality picture of the window in the viewer");
			prefs.putInt("quality", 2);
			waitFor(() -> {
				Point p = ((JScrollPane) d.getContentPane().getComponent(0)).getViewport().getView()
						.getLocationOnScreen();
				return robot.getPixelColor(p.x + 60, p.y + 50).equals(COLOUR);
			}, "true colour picture after raising the quality");
			assertTrue(desktop.isConnected());
		} finally {
			if (desktop != null) {
				desktop.disconnect();
				desktop.close();
				desktop.dispose();
			}
			window.dispose();
			service.disable();
			prefs.removeNode();
		}
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void disableReturnsOnceStoppedSoEnableWorksAgain(boolean x11vnc) throws Exception {
		DesktopSharingService service = service(x11vnc);
		service.enable();
		service.disable();
		assertFalse(service.isEnabled());
		assertThrows(IllegalStateException.class, service::disable);
		service.enable();
		try {
			assertTrue(service.isEnabled());
			assertThrows(IllegalStateException.class, service::enable);
			new Socket("127.0.0.1", URI.create(service.getSchemeName()).getPort()).close();
		} finally {
			service.disable();
		}
	}
}
