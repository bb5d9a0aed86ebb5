/*
 * Contract for a UI context component that reports the folders available as file shares.
 */
package com.sshtools.adjuva.client.filesharing;

import com.sshtools.adjuva.client.UiContext;

import java.util.List;

public interface ShareDiscovery extends UiContext.UiContextComponent {

	public List<FileShare> getShares();
}
