/*
 * Stand-in for the maker's application framework application (com.sshtools.appframework.ui.SshToolsApplication):
 * parses the command line with commons-cli, builds the panel from its class and shows it in a container.
 * Its plug-in manager has no plug-ins to load.
 */
package com.sshtools.appframework.ui;

import com.sshtools.appframework.api.SshToolsApplicationException;
import com.sshtools.appframework.api.ui.SshToolsApplicationContainer;
import com.sshtools.appframework.api.ui.SshToolsApplicationPanel;

import javax.swing.UIManager;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public abstract class SshToolsApplication {

	private static SshToolsApplication instance;

	private final Class<? extends SshToolsApplicationPanel> panelClass;
	private final PluginManager pluginManager = new PluginManager();
	private CommandLine commandLine;

	/** The container class is the kind of window this application is shown in; callers pass their own instance to newContainer. */
	public SshToolsApplication(Class<? extends SshToolsApplicationPanel> panelClass,
			Class<? extends SshToolsApplicationContainer> containerClass) {
		this.panelClass = panelClass;
		instance = this;
	}

	/** The application constructed last. */
	public static SshToolsApplication getInstance() {
		return instance;
	}

	/** Offers a look and feel (its class need not be present). */
	public static void addLAF(UIManager.LookAndFeelInfo laf) {
		UIManager.installLookAndFeel(laf);
	}

	public abstract String getApplicationName();

	/** Subclasses add their options to the parser's. */
	public void buildCLIOptions(Options options) {
	}

	public void init(String[] args) throws SshToolsApplicationException {
		Options options = new Options();
		buildCLIOptions(options);
		try {
			commandLine = new DefaultParser().parse(options, args);
		} catch (ParseException e) {
			throw new SshToolsApplicationException("Invalid command line. " + e.getMessage(), e);
		}
	}

	public CommandLine getCommandLine() {
		return commandLine;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** Called with the new panel before the container takes it. */
	protected void configurePanel(SshToolsApplicationPanel panel, SshToolsApplicationContainer container)
			throws SshToolsApplicationException {
	}

	/** Builds the panel, configures it, hands it to the container and shows the container. */
	public void newContainer(SshToolsApplicationContainer container) throws SshToolsApplicationException {
		SshToolsApplicationPanel panel;
		try {
			panel = panelClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new SshToolsApplicationException("Failed to create panel. ", e);
		}
		configurePanel(panel, container);
		container.init(this, panel);
		container.setContainerVisible(true);
	}

	/** There are no plug-ins to load: start and activate have nothing to do. */
	public static class PluginManager {

		public void start() {
		}

		public void activate() {
		}
	}
}
