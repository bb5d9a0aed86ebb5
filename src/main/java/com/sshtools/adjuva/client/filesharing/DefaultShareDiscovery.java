/*
 * Fallback share discovery that needs no setup or teardown and always reports an empty list of
 * shares; the platform-specific discoveries extend it and override getShares.
 */
package com.sshtools.adjuva.client.filesharing;

import com.sshtools.adjuva.client.UiContext;

import java.util.Collections;
import java.util.List;

public class DefaultShareDiscovery implements ShareDiscovery {

	@Override
	public void deconfigure() throws Exception {
	}

	@Override
	public void configure(UiContext uiContext) throws Exception {
	}

	@Override
	public List<FileShare> getShares() {
		return Collections.emptyList();
	}
}
