/*
 * Runs the real application classes on Swing. open builds a frame the way startup does, flattens
 * its component tree and tears the panels down again. The other tests stand up either a fake hub
 * on a loopback ServerSocket or a connection manager whose connect always throws. Components are
 * found with collect, a depth-first walk, and with tabs, which reads each tabbed pane's titles in
 * order.
 */
package com.sshtools.adjuva.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Brings up the main window the way Adjuva.main does (Adjuva, init with the arguments, newContainer
 * with an AdjuvaFrame on the event thread) and checks what each mode shows; then each mode's panel
 * on its own, with a hub that is slow or a callback that cannot start.
 */
class AdjuvaStartTest {

	@Test
	void mainWindowOpensInShareModeAndWithDashAInAssistMode() throws Exception {
		List<Component> share = open();
		// With no arguments the window opens in share mode and shows these three tabs in this
		// order.
		assertEquals(List.of("Home", "Desktop", "Files"), tabs(share));
		// The customer's 4-digit password is shown read-only.
		assertTrue(share.stream().anyMatch(c -> c instanceof JTextField && !((JTextField) c).isEditable()
				&& ((JTextField) c).getText().matches("\\d{4}")));

		List<Component> assist = open("-A");
		assertEquals(List.of("Home", "Shares"), tabs(assist));
		assertTrue(assist.stream().anyMatch(c -> c instanceof JLabel && "Customer ID:".equals(((JLabel) c).getText())));
		assertTrue(assist.stream().anyMatch(c -> c instanceof JLabel && "Password:".equals(((JLabel) c).getText())));
		assertTrue(assist.stream().anyMatch(c -> c instanceof JPasswordField));
		// The customer ID entry is the only editable plain text field in assist mode. The password
		// field has to be excluded because a JPasswordField is itself a JTextField.
		assertTrue(assist.stream().anyMatch(c -> c instanceof JTextField && !(c instanceof JPasswordField)
				&& ((JTextField) c).isEditable()));
	}

	@Test
	void customerIdLookupLeavesTheEventThreadFree() throws Exception {
		// Port 0 picks a free port, and a backlog of one is enough because only the assistant's
		// hub line connects. The overridden callback port points the application at this socket.
		try (ServerSocket hub = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			UiContext context = new Adjuva(new PreferenceBasedConfiguration() {
				@Override
				public int getCallbackPort() {
					return hub.getLocalPort();
				}
			}).getContext();
			AssistPanel panel = new AssistPanel(null);
			SwingUtilities.invokeAndWait(() -> {
				try {
					panel.configure(context);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// The hub lets the assistant in, then is slow to answer the lookup
			try (Socket operator = hub.accept()) {
				// Reads time out after ten seconds, so a client that never writes fails the test
				// instead of hanging it.
				operator.setSoTimeout(10000);
				InputStream in = operator.getInputStream();
				assertEquals("OPERATOR", line(in));
				operator.getOutputStream().write("OK\n".getBytes(StandardCharsets.UTF_8));
				SwingUtilities.invokeAndWait(() -> {
					List<Component> all = new ArrayList<>();
					collect(panel, all);
					for (Component c : all)
						if (c instanceof JTextField && ((JTextField) c).isEditable() && !(c instanceof JPasswordField))
							((JTextField) c).setText("123456789");
				});
				// Entering nine digits is expected to send a lookup. The hub reads it and never
				// answers.
				assertEquals("EXISTS 123456789", line(in));
				long start = System.currentTimeMillis();
				// This empty task, queued behind the lookup, must run within two seconds. If the
				// lookup held the event thread while waiting for the hub, it would be delayed by
				// up to the ten-second answer wait.
				SwingUtilities.invokeAndWait(() -> {
				});
				assertTrue(System.currentTimeMillis() - start < 2000, "event thread blocked");
			} finally {
				panel.deconfigure();
			}
		}
	}

	@Test
	void shareThatCannotStartIsRetriedOnlyAfterAPause() throws Exception {
		AtomicInteger tries = new AtomicInteger();
		UiContext context = new Adjuva(new PreferenceBasedConfiguration()).getContext();
		// connect fails on every call and counts each attempt.
		HubConnectionManager manager = new HubConnectionManager() {
			@Override
			public void connect() throws Exception {
				tries.incrementAndGet();
				throw new IOException("The local server did not start.");
			}
		};
		context.setConnectionManager(manager);
		manager.configure(context);
		SharePanel panel = new SharePanel(null);
		SwingUtilities.invokeAndWait(() -> {
			panel.configure(context);
			List<Component> all = new ArrayList<>();
			collect(panel, all);
			for (Component c : all)
				if (c instanceof JButton && "Share!".equals(((JButton) c).getText()))
					((JButton) c).doClick();
		});
		// The one-second sleep leaves time for a retry to happen, and the empty invokeAndWait
		// flushes pending event-thread work. Only then is exactly one attempt required.
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals(1, tries.get());
		panel.deconfigure();
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		// Stops at end of stream as well as at a newline, so a closed socket returns whatever was
		// read so far.
		for (int c; (c = in.read()) != '\n' && c != -1;)
			b.append((char) c);
		return b.toString();
	}

	/** Opens the window, gathers its components, then closes it again (without ending the JVM). */
	private List<Component> open(String... args) throws Exception {
		Adjuva adjuva = new Adjuva(new PreferenceBasedConfiguration());
		adjuva.init(args);
		AdjuvaFrame frame = new AdjuvaFrame();
		List<Component> all = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				adjuva.newContainer(frame);
				// The panels are deconfigured and the frame is disposed within the same
				// event-thread task, so the window is gone again before the components are
				// returned.
				assertTrue(frame.isShowing());
				collect(frame.getContentPane(), all);
				for (Component c : all)
					if (c instanceof AdjuvaPanel)
						((AdjuvaPanel) c).deconfigure();
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				frame.dispose();
			}
		});
		return all;
	}

	private static void collect(Container parent, List<Component> all) {
		for (Component c : parent.getComponents()) {
			all.add(c);
			if (c instanceof Container)
				collect((Container) c, all);
		}
	}

	private static List<String> tabs(List<Component> all) {
		List<String> titles = new ArrayList<>();
		for (Component c : all)
			if (c instanceof JTabbedPane)
				for (int i = 0; i < ((JTabbedPane) c).getTabCount(); i++)
					titles.add(((JTabbedPane) c).getTitleAt(i));
		return titles;
	}
}
