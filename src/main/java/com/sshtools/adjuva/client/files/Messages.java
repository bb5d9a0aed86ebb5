package com.sshtools.adjuva.client.files;

import java.util.ResourceBundle;

/**
 * Texts of the files package, from com/sshtools/adjuva/client/files/messages.properties in the resources.
 */
public class Messages {
	private static final ResourceBundle BUNDLE = ResourceBundle
			.getBundle("com.sshtools.adjuva.client.files.messages");

	public static String getString(String key) {
		return BUNDLE.getString(key);
	}
}
