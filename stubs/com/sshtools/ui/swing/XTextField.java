/*
 * Stand-in for the maker's Swing toolkit text field (com.sshtools.ui.swing.XTextField): a plain JTextField.
 */
package com.sshtools.ui.swing;

import javax.swing.JTextField;

public class XTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public XTextField(String text) {
		super(text);
	}

	public XTextField(String text, int columns) {
		super(text, columns);
	}
}
