/*
 * Holds the shared services one client UI works with: the configuration, the hub connection
 * manager, the desktop sharing service and share discovery. Callers set all four through the
 * setters, then call configure(), which passes this context to each service so they can reach one
 * another.
 */
package com.sshtools.adjuva.client;

import com.sshtools.adjuva.client.desktopsharing.DesktopSharingService;
import com.sshtools.adjuva.client.filesharing.ShareDiscovery;

public class UiContext {
	private Configuration configuration;
	private HubConnectionManager connectionManager;
	private DesktopSharingService desktopSharingService;
	private ShareDiscovery shareDiscovery;

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public void setConnectionManager(HubConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	public void setDesktopSharingService(DesktopSharingService desktopSharingService) {
		this.desktopSharingService = desktopSharingService;
	}

	public void setShareDiscovery(ShareDiscovery shareDiscovery) {
		this.shareDiscovery = shareDiscovery;
	}

	public DesktopSharingService getDesktopSharingService() {
		return desktopSharingService;
	}

	public ShareDiscovery getShareDiscovery() {
		return shareDiscovery;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public HubConnectionManager getConnectionManager() {
		return connectionManager;
	}

	/**
	 * Configures the services in a fixed order: connection manager, share discovery, desktop
	 * sharing, then configuration. An unset one throws NullPointerException, and later services
	 * are then left unconfigured.
	 */
	public void configure() throws Exception {
		this.connectionManager.configure(this);
		this.shareDiscovery.configure(this);
		this.desktopSharingService.configure(this);
		this.configuration.configure(this);
	}

	/**
	 * A component that is given the context once it is available and later released through
	 * deconfigure.
	 */
	public interface UiContextComponent {

		public void configure(UiContext uiContext) throws Exception;

		public void deconfigure() throws Exception;
	}
}
