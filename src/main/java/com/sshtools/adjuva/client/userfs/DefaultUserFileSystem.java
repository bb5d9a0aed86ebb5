/*
 * Supplies a user file system component whose configure and deconfigure steps do nothing.
 */
package com.sshtools.adjuva.client.userfs;

import com.sshtools.adjuva.client.UiContext;

public class DefaultUserFileSystem implements UserFileSystem {

	@Override
	public void configure(UiContext context) throws Exception {
	}

	@Override
	public void deconfigure() throws Exception {
	}

}
