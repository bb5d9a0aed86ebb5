/*
 * Stand-in for the maker's application framework file selector (com.sshtools.appframework.ui.XFileSelector):
 * a JFileChooser starting in the given folder.
 */
package com.sshtools.appframework.ui;

import javax.swing.JFileChooser;

public class XFileSelector extends JFileChooser {

	private static final long serialVersionUID = 1L;

	private XFileSelector(String currentDirectory) {
		super(currentDirectory);
	}

	public static XFileSelector create(String currentDirectory) {
		return new XFileSelector(currentDirectory);
	}
}
