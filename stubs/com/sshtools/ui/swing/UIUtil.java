/*
 * Stand-in for the maker's Swing toolkit helpers (com.sshtools.ui.swing.UIUtil): the font look-up and
 * GridBagLayout helper the project calls.
 */
package com.sshtools.ui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.UIManager;

public class UIUtil {

	/** The look and feel's font for the key, or a plain 12 point sans serif font when it has none. */
	public static Font getFontOrDefault(String key) {
		Font font = UIManager.getFont(key);
		return font == null ? new Font(Font.SANS_SERIF, Font.PLAIN, 12) : font;
	}

	/** Adds the component with the constraints, its gridwidth set to pos (e.g. GridBagConstraints.REMAINDER). */
	public static void jGridBagAdd(Container parent, Component component, GridBagConstraints constraints, int pos) {
		constraints.gridwidth = pos;
		parent.add(component, constraints.clone());
	}
}
