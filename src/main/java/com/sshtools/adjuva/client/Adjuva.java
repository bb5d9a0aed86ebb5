/*
 * Application entry point and shell: main sets up logging, builds the shared UiContext through the
 * constructor, parses the command line, starts plugins and then opens the window on the Swing
 * event thread. The constructor gathers share discovery, the hub connection manager, desktop
 * sharing and the configuration into one UiContext. configurePanel hands that context to the
 * AdjuvaPanel before the framework finishes setting up the panel. The remaining overrides give
 * fixed answers about the name, icons and preferences folder, and return false for upgrading and
 * reuse.
 */
package com.sshtools.adjuva.client;

import com.sshtools.adjuva.client.desktopsharing.DesktopSharingService;
import com.sshtools.adjuva.client.desktopsharing.DesktopSharingServiceFactory;
import com.sshtools.adjuva.client.filesharing.ShareDiscovery;
import com.sshtools.adjuva.client.filesharing.ShareDiscoveryFactory;
import com.sshtools.appframework.api.SshToolsApplicationException;
import com.sshtools.appframework.api.ui.SshToolsApplicationContainer;
import com.sshtools.appframework.api.ui.SshToolsApplicationPanel;
import com.sshtools.appframework.ui.IconStore;
import com.sshtools.appframework.ui.SshToolsApplication;
import com.sshtools.virtualsshd.callback.client.Callback;

import java.io.File;
import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.log4j.PropertyConfigurator;

public class Adjuva extends SshToolsApplication {

	public static final String COMMAND_SUBSYSTEM = "Advjuva";

	static {
		addLAF(new UIManager.LookAndFeelInfo("Sea Glass",
				"com.seaglasslookandfeel.SeaGlassLookAndFeel"));
	}

	private UiContext context;

	public Adjuva(Configuration configuration) throws Exception {
		super(AdjuvaPanel.class, AdjuvaFrame.class);
		ShareDiscovery shareDiscovery = ShareDiscoveryFactory.get().create();
		HubConnectionManager connectionManager = new HubConnectionManager();
		DesktopSharingService desktopSharingService = DesktopSharingServiceFactory
				.get().create();
		context = new UiContext();
		context.setConfiguration(configuration);
		context.setConnectionManager(connectionManager);
		context.setDesktopSharingService(desktopSharingService);
		context.setShareDiscovery(shareDiscovery);
		// Runs after all four setters, so configure sees every service already in place.
		context.configure();
	}

	@Override
	public void buildCLIOptions(Options options) {
		super.buildCLIOptions(options);
		// The -A / --assistant flag takes no value; AdjuvaPanel.configure checks it to open the
		// assist mode instead of the share mode.
		options.addOption("A", "assistant", false, "Start in assistant mode.");
	}

	public UiContext getContext() {
		return context;
	}

	@Override
	protected void configurePanel(SshToolsApplicationPanel panel,
			SshToolsApplicationContainer container)
			throws SshToolsApplicationException {
		// The framework creates the panel from the AdjuvaPanel class given to the constructor, so
		// this cast holds; any configuration failure is rewrapped as the framework's exception
		// type.
		AdjuvaPanel ap = (AdjuvaPanel) panel;
		try {
			ap.configure(context);
		} catch (Exception e) {
			throw new SshToolsApplicationException("Failed to configure. ", e);
		}
		super.configurePanel(panel, container);
	}

	/**
	 * Main application entry point.
	 * 
	 * @param args
	 *            command line arguments
	 */
	public static void main(String[] args) {

		try {
			// A conf/log4j.properties relative to the working directory replaces the default
			// logging setup bundled on the classpath.
			File file = new File("conf/log4j.properties");
			if (!file.exists()) {
				PropertyConfigurator.configure(Callback.class.getResource("/default-log4j.properties"));
			} else {
				PropertyConfigurator.configure(file.getPath());
			}
			Configuration configuration = new PreferenceBasedConfiguration();

			// Create application instance
			final Adjuva application = new Adjuva(configuration);

			// Initialize the application. Any parameters specified on the
			// command line are passed to the component.
			application.init(args);

			// Start the background platform services
			application.getPluginManager().start();

			// Create the container for the application component
			final AdjuvaFrame container = new AdjuvaFrame();

			// The window is built on the event dispatch thread after init has parsed the command
			// line that AdjuvaPanel reads; any failure there is shown in a dialog and ends the
			// process with status 1.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Bring it up
					try {
						application.newContainer(container);

						// Activate the automatically launched plugins
						application.getPluginManager().activate();

					} catch (Exception e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(null, e.getMessage(),
								"Error", JOptionPane.ERROR_MESSAGE);
						System.exit(1);
					}
				}
			});

		} catch (Exception e) {
			// Any startup failure before the window is queued, including logging setup, shows its
			// message and exits with status 1.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}

	public boolean canUpgrade() {
		return false;
	}

	public BigInteger getApplicationExponent() {
		return null;
	}

	public Icon getApplicationLargeIcon() {
		return IconStore.getInstance().getIcon("contact-new", 64);
	}

	public BigInteger getApplicationModulus() {
		return null;
	}

	public String getApplicationName() {
		return "Adjuva";
	}

	public File getApplicationPreferencesDirectory() {
		// Preferences live in a .adjuva folder under the user's home directory.
		return new File(new File(System.getProperty("user.home")), ".adjuva");
	}

	protected int getDefaultReusePort() {
		return 51902;
	}

	protected String getUnlicensedDescription() {
		return "Free Edition";
	}

	public boolean isReuseCapable() {
		return false;
	}

	public void reuseRequest(CommandLine arg0)
			throws SshToolsApplicationException {
	}

	protected void postInitialization() {
	}
}
