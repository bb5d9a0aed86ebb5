/*
 * Tests desktop sharing end to end and each DesktopSharingService on its own; the x11vnc cases are
 * skipped when that program is not on the path. The end-to-end test attaches an AssistSession to a
 * customer built through Adjuva and opens an AssistDesktop viewer on the desktop socket. It reads
 * screen pixels with Robot to compare the picture with a coloured window at each quality. Another
 * test drives AssistPanel's own components to attach and move the quality slider. The rest check
 * enable and disable, including an interrupted enable. The adjuva.forceEmbedded property is
 * cleared in each finally.
 */
package com.sshtools.adjuva.client.desktopsharing;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.sshtools.adjuva.client.Adjuva;
import com.sshtools.adjuva.client.AssistDesktop;
import com.sshtools.adjuva.client.AssistPanel;
import com.sshtools.adjuva.client.AssistSession;
import com.sshtools.adjuva.client.PreferenceBasedConfiguration;
import com.sshtools.adjuva.client.UiContext;
import com.sshtools.virtualsshd.callback.client.Callback;
import com.sshtools.virtualsshd.hub.Hub;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DesktopSharingTest {

	/**
	 * The medium-quality check needs this colour to come out slightly off, so it must not survive
	 * 16-bit colour unchanged.
	 */
	static final Color COLOUR = new Color(0x66, 0x99, 0xcc);

	/**
	 * assumeTrue aborts the test as skipped, not failed, when which cannot find x11vnc.
	 */
	static void assumeInstalled(boolean x11vnc) throws Exception {
		if (x11vnc) {
			assumeTrue(new ProcessBuilder("which", "x11vnc").start().waitFor() == 0, "x11vnc is not installed");
		}
	}

	/**
	 * Builds either server and configures it with a bare UiContext, outside any hub.
	 */
	static DesktopSharingService service(boolean x11vnc) throws Exception {
		assumeInstalled(x11vnc);
		DesktopSharingService service = x11vnc ? new X11VNCDesktopSharingService() : new EmbeddedDesktopSharingService();
		service.configure(new UiContext());
		return service;
	}

	/**
	 * Polls up to 100 times at 100 ms, about 10 seconds, then fails with the given message.
	 */
	static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean(), what);
	}

	/* The customer's side as Adjuva builds it, sharing the desktop, with password 1357 and on its way to the hub */
	static UiContext customer(Hub hub) throws Exception {
		// The port comes from the hub, and desktop sharing is switched on and applied before
		// Adjuva builds the context.
		PreferenceBasedConfiguration configuration = new PreferenceBasedConfiguration() {
			@Override
			public int getCallbackPort() {
				return hub.getPort();
			}
		};
		configuration.setDesktopSharingEnabled(true);
		configuration.apply();
		UiContext context = new Adjuva(configuration).getContext();
		context.getConnectionManager().getCallback().setPassword("1357".toCharArray());
		context.getConnectionManager().connect();
		return context;
	}

	/* The customer's side as Adjuva builds it, and an assistant that attaches through the hub */
	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void viewerShowsTheSharedScreenAndFollowsTheQuality(boolean x11vnc) throws Exception {
		assumeInstalled(x11vnc);
		// true for the embedded runs and false for the x11vnc runs.
		System.setProperty("adjuva.forceEmbedded", String.valueOf(!x11vnc));
		Hub hub = new Hub(0);
		hub.start();
		UiContext context = customer(hub);
		DesktopSharingService service = context.getDesktopSharingService();
		Callback callback = context.getConnectionManager().getCallback();
		AssistSession assist = new AssistSession();
		assist.configure(context);
		// The coloured window covers the screen from (10, 10) to (160, 110).
		JWindow window = new JWindow();
		window.getContentPane().setBackground(COLOUR);
		window.setBounds(10, 10, 150, 100);
		window.setVisible(true);
		// windowX and windowY are set to 200 and 150, past the coloured window's right edge at 160
		// and bottom edge at 110.
		Preferences prefs = Preferences.userRoot().node("desktop-test");
		prefs.putInt("windowX", 200);
		prefs.putInt("windowY", 150);
		AssistDesktop desktop = null;
		try {
			waitFor(() -> callback.isConnected() && assist.isConnected(), "both sides on the hub");
			String id = callback.getClientIdentifier();
			// A refused attach must not start the desktop server; the test first waits for the
			// refused operator to leave.
			assertThrows(IOException.class, () -> assist.attach(id, "0000".toCharArray()));
			waitFor(() -> callback.getState() == Callback.CallbackState.CONNECTED, "refused operator gone");
			assertFalse(service.isEnabled(), "desktop server started for a refused password");

			assist.attach(id, callback.getPassword());
			desktop = new AssistDesktop(assist.getDesktopSocket(assist.getDesktopShareURI()), prefs, null);
			desktop.setVisible(true);
			desktop.connect();
			Robot robot = new Robot();
			AssistDesktop d = desktop;
			// (60, 50) of the remote screen is inside the window; the viewer shows it on this screen.
			Supplier<Color> seen = () -> {
				Point p = ((JScrollPane) d.getContentPane().getComponent(0)).getViewport().getView()
						.getLocationOnScreen();
				return robot.getPixelColor(p.x + 60, p.y + 50);
			};
			// Medium (16-bit colour) is off by a few levels, Low (8-bit) by far more
			waitFor(() -> {
				Color c = seen.get();
				int off = Math.abs(c.getRed() - COLOUR.getRed()) + Math.abs(c.getGreen() - COLOUR.getGreen())
						+ Math.abs(c.getBlue() - COLOUR.getBlue());
				return off > 0 && off < 30;
			}, "medium quality picture of the window in the viewer");
			// Quality 2 written to the viewer's preferences while it is connected must bring an
			// exact match.
			prefs.putInt("quality", 2);
			waitFor(() -> seen.get().equals(COLOUR), "true colour picture after raising the quality");
			assertTrue(desktop.isConnected());

			// The customer's Cancel ends the attachment, and the desktop server with it
			callback.stopCallback();
			// Checked straight after stopCallback with no wait, so stopping must have ended the
			// server by the time it returns.
			assertFalse(service.isEnabled(), "desktop server left running");
		} finally {
			if (desktop != null) {
				desktop.disconnect();
				desktop.close();
				desktop.dispose();
			}
			window.dispose();
			assist.disconnect();
			callback.stopCallback();
			hub.close();
			// disable is called only if the server is still on, since disable throws
			// IllegalStateException when it is off.
			if (service.isEnabled())
				service.disable();
			prefs.removeNode();
			System.clearProperty("adjuva.forceEmbedded");
		}
	}

	/* The assistant types the ID and password and presses Assist!, then moves the Quality slider twice at once */
	@Test
	void qualitySliderComesToRestWhereTheUserLeftIt() throws Exception {
		System.setProperty("adjuva.forceEmbedded", "true");
		Hub hub = new Hub(0);
		hub.start();
		UiContext context = customer(hub);
		Callback callback = context.getConnectionManager().getCallback();
		// The slider starts at 1, read from the desktop node under the configuration's root.
		Preferences node = PreferenceBasedConfiguration.ROOT.node("desktop");
		node.putInt("quality", 1);
		AssistPanel panel = new AssistPanel(null);
		List<Component> all = new ArrayList<>();
		// configure runs on the event thread; its checked exception is wrapped because
		// invokeAndWait takes a Runnable.
		SwingUtilities.invokeAndWait(() -> {
			try {
				panel.configure(context);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		try {
			waitFor(callback::isConnected, "customer on the hub");
			SwingUtilities.invokeAndWait(() -> {
				collect(panel, all);
				for (Component c : all)
					if (c instanceof JTextField)
						((JTextField) c).setText(c instanceof JPasswordField ? "1357" : callback.getClientIdentifier());
			});
			JButton assist = (JButton) all.stream().filter(c -> c instanceof JButton && "Assist!".equals(((JButton) c).getText()))
					.findFirst().orElseThrow();
			waitFor(assist::isEnabled, "customer ID found");
			SwingUtilities.invokeAndWait(assist::doClick);
			// The desktop row appears only after the attach, so the tree is collected again on
			// each poll.
			waitFor(() -> {
				all.clear();
				collect(panel, all);
				return all.stream().anyMatch(c -> c instanceof JSlider);
			}, "desktop row on the Shares tab");
			JSlider quality = (JSlider) all.stream().filter(c -> c instanceof JSlider).findFirst().orElseThrow();
			// Both moves happen in one event-thread task; the slider must settle on the last
			// value, 0.
			SwingUtilities.invokeAndWait(() -> {
				quality.setValue(2);
				quality.setValue(0);
			});
			AtomicInteger changes = new AtomicInteger();
			// The listener is added after the moves. The change count after 1 second must equal
			// the count half a second later, which shows the writes have stopped.
			node.addPreferenceChangeListener(evt -> changes.incrementAndGet());
			Thread.sleep(1000);
			int settled = changes.get();
			Thread.sleep(500);
			assertEquals(settled, changes.get(), "quality still changing");
			assertEquals(0, quality.getValue());
			assertEquals(0, node.getInt("quality", 1));
			// A change made elsewhere still moves the slider
			node.putInt("quality", 2);
			waitFor(() -> quality.getValue() == 2, "slider following the preference");
		} finally {
			callback.stopCallback();
			panel.deconfigure();
			hub.close();
			// Closes any viewer windows the panel opened during the attach.
			for (Window w : Window.getWindows())
				if (w instanceof AssistDesktop)
					w.dispose();
			node.remove("quality");
			System.clearProperty("adjuva.forceEmbedded");
		}
	}

	/**
	 * Walks the component tree depth first, adding each component before its children.
	 */
	static void collect(Container parent, List<Component> all) {
		for (Component c : parent.getComponents()) {
			all.add(c);
			if (c instanceof Container)
				collect((Container) c, all);
		}
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void disableReturnsOnceStoppedSoEnableWorksAgain(boolean x11vnc) throws Exception {
		DesktopSharingService service = service(x11vnc);
		service.enable();
		// After enable and disable, a second disable throws IllegalStateException, and so does a
		// second enable.
		service.disable();
		assertFalse(service.isEnabled());
		assertThrows(IllegalStateException.class, service::disable);
		service.enable();
		try {
			assertTrue(service.isEnabled());
			assertThrows(IllegalStateException.class, service::enable);
			// While enabled, the port in getSchemeName's URI must accept a TCP connection.
			new Socket("127.0.0.1", URI.create(service.getSchemeName()).getPort()).close();
		} finally {
			service.disable();
		}
	}

	/* Interrupted while it waits for x11vnc to listen: no x11vnc is left, and the service is off */
	@Test
	void interruptedEnableLeavesNoServerRunning() throws Exception {
		DesktopSharingService service = service(true);
		// enable runs on its own thread inside a FutureTask, so any exception it throws can be
		// read back from get.
		FutureTask<Void> enabling = new FutureTask<>(() -> {
			service.enable();
			return null;
		});
		Thread thread = new Thread(enabling);
		thread.start();
		try {
			// Interrupts again every 50 ms until the thread ends, so the interrupt lands whatever
			// step enable has reached.
			while (thread.isAlive()) {
				thread.interrupt();
				thread.join(50);
			}
			// The interrupted enable must fail with an IOException, which get wraps in an
			// ExecutionException.
			assertInstanceOf(IOException.class, assertThrows(ExecutionException.class, enabling::get).getCause());
			assertFalse(service.isEnabled());
			// Polls this JVM's child processes until none runs a command ending in x11vnc.
			waitFor(() -> ProcessHandle.current().children()
					.noneMatch(p -> p.info().command().orElse("").endsWith("x11vnc")), "x11vnc left running");
		} finally {
			if (service.isEnabled())
				service.disable();
		}
	}
}
