package com.sshtools.adjuva.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Brings up the main window the way Adjuva.main does (Adjuva, init with the arguments, newContainer
 * with an AdjuvaFrame on the event thread) and checks what each mode shows.
 */
class AdjuvaStartTest {

	@Test
	void mainWindowOpensInShareModeAndWithDashAInAssistMode() throws Exception {
		List<Component> share = open();
		assertEquals(List.of("Home", "Desktop", "Files"), tabs(share));
		// The customer's 4-digit password is shown read-only.
		assertTrue(share.stream().anyMatch(c -> c instanceof JTextField && !((JTextField) c).isEditable()
				&& ((JTextField) c).getText().matches("\\d{4}")));

		List<Component> assist = open("-A");
		assertEquals(List.of("Home", "Shares"), tabs(assist));
		assertTrue(assist.stream().anyMatch(c -> c instanceof JLabel && "Customer ID:".equals(((JLabel) c).getText())));
		assertTrue(assist.stream().anyMatch(c -> c instanceof JLabel && "Password:".equals(((JLabel) c).getText())));
		assertTrue(assist.stream().anyMatch(c -> c instanceof JPasswordField));
		assertTrue(assist.stream().anyMatch(c -> c instanceof JTextField && !(c instanceof JPasswordField)
				&& ((JTextField) c).isEditable()));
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
