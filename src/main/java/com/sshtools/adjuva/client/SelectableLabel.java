/*
 * A read-only text field, so its text can be selected and copied like label text.
 */
package com.sshtools.adjuva.client;

import javax.swing.JTextField;

public class SelectableLabel extends JTextField {

	public SelectableLabel() {
		init();
	}

	public SelectableLabel(String text, int size) {
		init();
		setText(text);
		setColumns(size);
	}

	private void init() {
		setEditable(false);
	}

}
