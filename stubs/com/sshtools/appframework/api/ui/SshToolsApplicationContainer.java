/*
 * Stand-in for the maker's application framework container (com.sshtools.appframework.api.ui.SshToolsApplicationContainer):
 * the window an application panel is shown in.
 */
package com.sshtools.appframework.api.ui;

import com.sshtools.appframework.api.SshToolsApplicationException;
import com.sshtools.appframework.ui.SshToolsApplication;

public interface SshToolsApplicationContainer {

	/** Takes the application's panel into the container. */
	void init(SshToolsApplication application, SshToolsApplicationPanel panel) throws SshToolsApplicationException;

	void setContainerVisible(boolean visible);
}
