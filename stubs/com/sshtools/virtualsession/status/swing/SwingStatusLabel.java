/*
 * Stand-in for the maker's Swing status label: a status element shown as a label. The weight is
 * the share of the status bar it asks for; nothing here lays out a status bar, so it is not kept.
 */
package com.sshtools.virtualsession.status.swing;

import com.sshtools.virtualsession.status.StatusElement;

import javax.swing.JLabel;

public class SwingStatusLabel extends JLabel implements StatusElement {

	private static final long serialVersionUID = 1L;

	public SwingStatusLabel(String text, double weight) {
		super(text);
	}
}
