/*
 * Stand-in for the maker's Swing toolkit option dialog (com.sshtools.ui.swing.OptionDialog): the error
 * prompt the project calls, shown modally with JOptionPane.
 */
package com.sshtools.ui.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

public class OptionDialog {

	public static void error(Component parent, String message, String title, Throwable exception) {
		String detail = exception == null ? null : exception.getMessage() == null ? exception.toString() : exception.getMessage();
		JOptionPane.showMessageDialog(parent, detail == null ? message : message + "\n" + detail, title,
				JOptionPane.ERROR_MESSAGE);
	}
}
