/*
 * A Swing panel that lets a user offer their computer to a remote assistant. It has three tabs: a
 * Home tab with the customer ID, password and Share button; a Desktop tab that turns desktop
 * sharing on or off and picks a monitor; and a Files tab for discovered and custom folder shares.
 * configure(UiContext) must run first: it stores the context, builds every widget, registers for
 * callback state changes and fills in the ID and password. Callback events and a one-second timer
 * both lead to setAvailableActions, which rebuilds the status message and the enabled state of the
 * buttons from the callback state. Each settings change is written to
 * PreferenceBasedConfiguration, then applied, and file changes are also re-shared through the
 * connection manager.
 */
package com.sshtools.adjuva.client;

import com.maverick.di.PoptartManager;
import com.sshtools.adjuva.client.filesharing.FileShare;
import com.sshtools.appframework.actions.AbstractAppAction;
import com.sshtools.appframework.ui.IconStore;
import com.sshtools.appframework.ui.MessagePanel;
import com.sshtools.appframework.ui.XFileSelector;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.UIUtil;
import com.sshtools.virtualsshd.callback.client.Callback;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.VFS;

/**
 * Serves as the listener for its own Share button and refresh timer, for callback state changes,
 * and as clipboard owner for the Copy button.
 */
public class SharePanel extends AbstractTaskPanel implements ActionListener,
		Callback.Listener, ClipboardOwner {

	final static Log LOG = LogFactory.getLog(SharePanel.class);

	private MessagePanel messagePanel;
	private SelectableLabel customerId;
	private SelectableLabel password;
	private JButton share;
	/**
	 * Set only by configure; every create method reads it, so the panel must not be built before
	 * configure assigns it.
	 */
	private UiContext context;
	private AbstractAppAction cancelAction;
	/**
	 * A repeating one-second timer created in configure. stateChanged keeps it running only while
	 * the callback is STARTED with a server connection error, so the reconnect countdown text
	 * stays current.
	 */
	private Timer timer;
	private JPanel JPanel;
	/**
	 * Holds the all-monitors button and one button per monitor, so only one choice can be selected
	 * at a time.
	 */
	private ButtonGroup monitorButtonGroup;
	private JCheckBox desktopSharingEnabled;
	private JRadioButton allMonitors;
	private JCheckBox filesSharingEnabled;
	private JTabbedPane tabs;
	private JList<FileShare> shareList;
	private JButton removeUserShare;
	private JButton switchToAssist;
	private AdjuvaPanel adjuva;

	public SharePanel(AdjuvaPanel adjuva) {
		this.adjuva = adjuva;
	}

	/**
	 * The Home tab is built before the Desktop and Files tabs, so share and switchToAssist already
	 * exist when list events in createFilesPanel call setAvailableActions.
	 */
	protected void createPanel() {
		createActions();

		setLayout(new MigLayout("insets 0", "[fill, grow]", "[fill, grow]"));
		tabs = new JTabbedPane();
		add(tabs);

		JPanel main = new JPanel();
		main.setOpaque(false);
		// The push gap before the fourth row puts the switch button at the bottom, and the first
		// three rows keep their preferred heights.
		main.setLayout(new MigLayout("fill, wrap 1", "[]", "[][][]push[]"));
		main.add(createMessages(), "growx");
		main.add(createDetails(), "growx");
		main.add(createShare(), "ax 50%");
		main.add(createSwitch(), "ax 100%");

		tabs.addTab("Home", main);
		tabs.addTab("Desktop", createDesktopPanel());
		tabs.addTab("Files", createFilesPanel());
	}

	protected void createActions() {
		cancelAction = new CancelAction();
	}

	protected JPanel createMessages() {
		messagePanel = new MessagePanel() {

			// Keeps the width the superclass asks for but pins the minimum height to 48 pixels, so
			// the layout cannot squeeze the message area away.
			public Dimension getMinimumSize() {
				return new Dimension(super.getMinimumSize().width, 48);
			}
		};
		messagePanel.setBorder(BorderFactory.createEtchedBorder());
		messagePanel.setType(MessagePanel.Type.information);
		return messagePanel;
	}

	private JPanel createDesktopPanel() {
		final Configuration configuration = this.context.getConfiguration();
		JPanel desktopPanel = new JPanel();
		desktopPanel.setOpaque(false);
		desktopPanel.setLayout(new MigLayout(""));
		desktopSharingEnabled = new JCheckBox("Share your desktop");
		desktopSharingEnabled.setOpaque(false);
		desktopSharingEnabled.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				allMonitors.setEnabled(context.getDesktopSharingService()
						.getMonitorCount() > 1
						&& desktopSharingEnabled.isSelected());
				Enumeration<AbstractButton> en = monitorButtonGroup
						.getElements();
				while (en.hasMoreElements()) {
					en.nextElement().setEnabled(
							desktopSharingEnabled.isSelected());
				}
				// The choice is stored on every click. The service changes only when its state
				// differs from the checkbox, so repeated clicks do not restart it.
				((PreferenceBasedConfiguration) configuration)
						.setDesktopSharingEnabled(desktopSharingEnabled
								.isSelected());
				((PreferenceBasedConfiguration) context
						.getConfiguration()).apply();
				if (context.getDesktopSharingService().isEnabled() != desktopSharingEnabled
						.isSelected()) {
					try {
						if (desktopSharingEnabled.isSelected()) {
							context.getDesktopSharingService().enable();
						} else {
							context.getDesktopSharingService().disable();
						}
					} catch (Exception ex) {
						// Only logged: the checkbox and the saved preference keep the new value
						// even if the service did not change.
						LOG.error("Failed to change state of desktop service.",
								ex);
					}
				}
			}
		});
		// This is set after the listener is attached, but a programmatic setSelected fires no
		// ActionEvent, so building the panel never enables or disables the service.
		desktopSharingEnabled.setSelected(configuration
				.isDesktopSharingEnabled());
		desktopPanel.add(desktopSharingEnabled, "wrap");

		monitorButtonGroup = new ButtonGroup();
		allMonitors = new JRadioButton("Share all monitors");
		allMonitors.setOpaque(false);
		allMonitors.setEnabled(desktopSharingEnabled.isSelected());
		monitorButtonGroup.add(allMonitors);
		desktopPanel.add(allMonitors, "gapleft 20, wrap");
		// -1 means all monitors. With fewer than two monitors this button is always selected; for
		// example, a stored monitor 1 on a single-monitor machine still selects it.
		allMonitors.setSelected(configuration.getMonitorToShare() == -1
				|| context.getDesktopSharingService().getMonitorCount() < 2);
		allMonitors.setEnabled(context.getDesktopSharingService()
				.getMonitorCount() > 1 && desktopSharingEnabled.isSelected());
		allMonitors.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				setMonitor(configuration, -1);
			}
		});

		// Per-monitor buttons appear only when there are at least two monitors. Labels are 1-based
		// and stored indices are 0-based: i=0 shows "Monitor 1 only" and stores 0.
		if (context.getDesktopSharingService().getMonitorCount() > 1) {
			for (int i = 0; i < context.getDesktopSharingService()
					.getMonitorCount(); i++) {
				final JRadioButton m = new JRadioButton(
						MessageFormat.format("Monitor {0} only", i + 1));
				monitorButtonGroup.add(m);
				m.setOpaque(false);
				m.setEnabled(desktopSharingEnabled.isSelected());
				final int fi = i;
				m.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent event) {
						setMonitor(configuration, fi);
					}
				});
				desktopPanel.add(m, "gapleft 20, wrap");
				// If the stored index is not below the monitor count, no button is selected. For
				// example, stored 3 with 2 monitors selects neither this button nor all monitors.
				if (i == context.getConfiguration().getMonitorToShare()) {
					m.setSelected(true);
				}
			}
		}
		return desktopPanel;
	}

	/**
	 * Saves and applies the monitor choice. When desktop sharing is ticked, it disables a running
	 * service and enables it again so the new monitor takes effect; otherwise only the preference
	 * changes. Errors are logged only.
	 */
	private void setMonitor(Configuration configuration, int monitor) {
		try {
			((PreferenceBasedConfiguration) configuration)
					.setMonitorToShare(monitor);
			((PreferenceBasedConfiguration) context.getConfiguration())
					.apply();

			if (desktopSharingEnabled.isSelected()) {
				if (context.getDesktopSharingService().isEnabled()) {
					context.getDesktopSharingService().disable();
				}
				context.getDesktopSharingService().enable();
			}
		} catch (Exception ex) {
			LOG.error("Failed to change state of desktop service.", ex);
		}
	}

	private JPanel createFilesPanel() {
		// Collects the per-share checkboxes so the master checkbox can enable or disable them
		// together.
		final List<JCheckBox> cb = new ArrayList<JCheckBox>();
		final Configuration configuration = this.context.getConfiguration();
		JPanel filesPanel = new JPanel();
		filesPanel.setOpaque(false);
		filesPanel.setLayout(new MigLayout(""));
		filesSharingEnabled = new JCheckBox("Share your files");
		filesSharingEnabled.setOpaque(false);
		filesSharingEnabled.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (JCheckBox c : cb) {
					c.setEnabled(filesSharingEnabled.isSelected());
				}
				((PreferenceBasedConfiguration) context.getConfiguration())
						.setFileSharingEnabled(filesSharingEnabled.isSelected());
				applyAndReshare();
			}
		});
		filesSharingEnabled.setSelected(configuration.isFileSharingEnabled());
		filesPanel.add(filesSharingEnabled, "wrap");

		// Each discovered share gets a checkbox whose ticked state comes from isShareEnabled. As
		// above, the setSelected call fires no action.
		List<FileShare> shares = this.context.getShareDiscovery().getShares();

		for (final FileShare share : shares) {
			final JCheckBox m = new JCheckBox(share.getName());
			cb.add(m);
			m.setOpaque(false);
			m.setEnabled(filesSharingEnabled.isSelected());
			m.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					((PreferenceBasedConfiguration) context
							.getConfiguration()).setShareEnabled(share,
							m.isSelected());
					applyAndReshare();
				}
			});
			filesPanel.add(m, "gapleft 20, wrap");
			m.setSelected(context.getConfiguration().isShareEnabled(share));
		}

		JPanel userPanel = new JPanel();
		userPanel.setOpaque(false);
		userPanel.setLayout(new MigLayout("wrap 2",
				"[fill, grow][]",
				"[][fill, grow][]"));

		// Every model change calls setAvailableActions, so the remove button follows the list
		// contents. removeUserShare is still null while the preload below runs, and
		// setAvailableActions checks for that.
		final DefaultListModel<FileShare> userShares = new DefaultListModel<FileShare>();
		userShares.addListDataListener(new ListDataListener() {

			@Override
			public void intervalRemoved(ListDataEvent event) {
				setAvailableActions();
			}

			@Override
			public void intervalAdded(ListDataEvent event) {
				setAvailableActions();
			}

			@Override
			public void contentsChanged(ListDataEvent event) {
				setAvailableActions();
			}
		});

		for (FileShare s : configuration.getUserShares()) {
			userShares.addElement(s);
		}
		shareList = new JList<FileShare>(userShares);
		shareList.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent e) {
						setAvailableActions();
					}
				});

		// Shows the share's name rather than the object's toString.
		shareList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index,
						isSelected, cellHasFocus);
				setText(((FileShare) value).getName());
				return this;
			}
		});
		JScrollPane shareListScroller = new JScrollPane(shareList);

		JButton newUserShare = new JButton("Add New Share");
		newUserShare.setIcon(IconStore.getInstance().getIcon("list-add", 32));
		newUserShare.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// The chooser opens at the process's working directory and accepts directories
				// only.
				XFileSelector sel = XFileSelector.create(System
						.getProperty("user.dir"));
				sel.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (sel.showDialog((Component) event.getSource(),
						"Select Folder To Share") == JFileChooser.APPROVE_OPTION) {
					try {
						// Resolves the folder through Commons VFS, and its base name becomes the
						// share name; for example, /data/Projects becomes "Projects". If any step
						// throws, the error is logged and the list is not updated.
						FileObject fob = VFS.getManager().resolveFile(
								sel.getSelectedFile().getAbsolutePath());
						FileShare share = new FileShare(fob, fob.getName()
								.getBaseName(), true);
						((PreferenceBasedConfiguration) configuration)
								.addUserShare(share);
						userShares.addElement(share);
						applyAndReshare();
					} catch (Exception e) {
						LOG.error("Failed to resolve path.", e);
					}
				}
			}
		});

		removeUserShare = new JButton();
		removeUserShare.setIcon(IconStore.getInstance().getIcon("list-remove",
				32));
		removeUserShare.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// This button is enabled only while a list row is selected. The share is removed
				// from the configuration and applied before the list model drops it.
				FileShare share = shareList.getSelectedValue();
				((PreferenceBasedConfiguration) configuration)
						.removeUserShare(share);
				applyAndReshare();
				userShares.removeElement(share);
			}
		});

		JLabel userShareLabel = new JLabel("Custom Shares");
		userShareLabel.setFont(UIUtil.getFontOrDefault("Label.font").deriveFont(Font.BOLD));
		userPanel.add(userShareLabel, "span 2, growx");
		userPanel.add(shareListScroller, "span 2, growx");
		userPanel.add(newUserShare);
		userPanel.add(removeUserShare);

		// The files column is fixed at 200 pixels, and the custom-shares panel takes the remaining
		// width.
		JPanel ew = new JPanel(new MigLayout("",
				"[200!][fill, grow]", "[fill, grow]"));
		ew.setOpaque(false);
		ew.add(filesPanel);
		ew.add(userPanel);
		return ew;
	}

	protected JPanel createSwitch() {
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setLayout(new MigLayout("fill", "push[]", "[]"));
		// Enabled only in the idle state, as set by setAvailableActions.
		this.switchToAssist = new JButton("Assist somebody else");
		switchToAssist.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				adjuva.switchToAssist();
			}
		});
		p.add(this.switchToAssist);
		return p;
	}

	protected JPanel createShare() {
		// The GreyIcon is shown whenever setAvailableActions disables the button, which happens in
		// every state except idle.
		share = new JButton(IconStore.getInstance().getIcon("call-start", 96));
		share.setDefaultCapable(true);
		share.setDisabledIcon(new GreyIcon(share.getIcon()));
		share.addActionListener(this);
		share.setText("Share!");
		share.setVerticalTextPosition(JButton.BOTTOM);
		share.setHorizontalTextPosition(JButton.CENTER);
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setLayout(new BorderLayout());
		p.add(share, BorderLayout.CENTER);
		return p;
	}

	protected JPanel createDetails() {
		// Each edit to the customer ID re-runs setAvailableActions through the document listener
		// below.
		customerId = new SelectableLabel("", 15);
		customerId.setFont(customerId.getFont().deriveFont(Font.BOLD));
		DocumentListener dl = new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent de) {
				setAvailableActions();
			}

			@Override
			public void insertUpdate(DocumentEvent de) {
				setAvailableActions();
			}

			@Override
			public void changedUpdate(DocumentEvent de) {
				setAvailableActions();
			}
		};
		customerId.getDocument().addDocumentListener(dl);

		password = new SelectableLabel();
		password.setFont(password.getFont().deriveFont(Font.BOLD));

		JButton copy = new JButton("Copy");
		copy.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// Copies both values as one string, for example "12345 / 4071". This panel is the
				// owner, and its lostOwnership does nothing.
				Toolkit.getDefaultToolkit()
						.getSystemClipboard()
						.setContents(
								new StringSelection(customerId.getText()
										+ " / " + password.getText()),
								SharePanel.this);
			}
		});
		copy.setToolTipText("Copy your customer ID to the clipboard");
		JPanel p = new JPanel(new MigLayout("wrap 3, fill",
				"[][grow][]",
				"[][]"));
		p.setOpaque(false);
		p.add(new JLabel("Customer ID:"), "");
		p.add(customerId, "growx");
		p.add(copy);
		p.add(new JLabel("Password:"));
		p.add(password, "span 2, al left");
		return p;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		System.out.println(event);
		if (event.getSource().equals(share) || event.getSource() == password) {
			connect();
		} else if (event.getSource() == timer) {
			setAvailableActions();
		}
	}

	/**
	 * Used by every file-sharing control: it commits pending preference changes, then asks the
	 * connection manager to share again. Failures are only logged.
	 */
	private void applyAndReshare() {
		((PreferenceBasedConfiguration) context.getConfiguration()).apply();
		try {
			context.getConnectionManager().share();
		} catch (Exception e1) {
			LOG.error("Failed to share.", e1);
		}
	}

	private void connect() {
		// Runs off the event thread so the UI stays responsive while connecting. On failure the
		// error is shown and another attempt is started after a pause.
		new Thread("Connect") {
			@Override
			public void run() {
				try {
					// The typed customer ID is handed to the callback before connecting, so it is
					// the identifier the connection uses.
					context.getConnectionManager().getCallback()
							.setClientIdentifier(customerId.getText());
					context.getConnectionManager().connect();
				} catch (final Exception e) {
					// The message panel is a Swing component, so the error goes through the event
					// thread. Each failure schedules one single-shot retry after 5000 ms, so a
					// lasting failure keeps retrying at that interval.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							e.printStackTrace();
							messagePanel.error("Failed to connect.", e);
							Timer retry = new Timer(5000, new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent evt) {
									connect();
								}
							});
							retry.setRepeats(false);
							retry.start();
						}
					});
				}
			}
		}.start();
	}

	@Override
	public void setAvailableActions() {
		Callback callback = context.getConnectionManager().getCallback();
		boolean detailsEnabled = false;
		messagePanel.setType(MessagePanel.Type.information);
		if (context != null) {
			if (callback.isStarting()) {
				messagePanel.setActions(new AppAction[0]);
				messagePanel.setMessage("<html>Starting callback</html>");
			} else if (callback.isAttached()) {
				messagePanel.setActions(new AppAction[] { cancelAction });
				messagePanel.setMessage("Operator attached");
			} else if (callback.isConnecting()) {
				messagePanel.setActions(new AppAction[] { cancelAction });
				messagePanel.setMessage("<html>Connecting to hub</html>");
			} else if (callback.isConnected()) {
				messagePanel.setActions(new AppAction[] { cancelAction });
				messagePanel
						.setMessage("Connected to hub, waiting for operator to connect");
			} else if (callback.isStarted()) {
				messagePanel.setActions(new AppAction[] { cancelAction });
				if (callback.getLastServerConnectionError() != null) {
					String time = (callback
							.getRemainingTimeBeforeNextServerConnectionAttempt() / 1000L)
							+ "s";
					messagePanel.error("Connection to hub failed. Reconnecting in "
							+ time, callback.getLastServerConnectionError());
				} else {
					messagePanel
							.setMessage("Started local server, waiting to connect");
				}
			} else {
				LOG.info("State is now  " + callback.getState());
				detailsEnabled = true;
				messagePanel.setActions(new AppAction[0]);
				messagePanel.setMessage("<html>Press the <b>Share</b> button to start sharing your computer with an assistant</html>");
			}
		}
		share.setEnabled(detailsEnabled);
		// The list selection enables the remove button. The null check covers calls made before
		// createFilesPanel creates that button.
		if (this.removeUserShare != null)
			this.removeUserShare.setEnabled(shareList.getSelectedValue() != null);
		switchToAssist.setEnabled(detailsEnabled);
	}

	@Override
	public void deconfigure() throws Exception {
		timer.stop();
		context.getConnectionManager().getCallback().removeListener(this);
	}

	@Override
	public void configure(UiContext context) {
		this.context = context;
		timer = new Timer(1000, this);
		timer.setRepeats(true);
		createPanel();
		Callback callback = context.getConnectionManager().getCallback();
		callback.addListener(this);
		String clientIdentifier = callback.getClientIdentifier();
		// A known identifier locks the field read-only. Otherwise the field gets focus so the user
		// can type one.
		if (clientIdentifier == null || clientIdentifier.equals("")) {
			customerId.requestDefaultFocus();

		} else {
			customerId.setEditable(false);
			customerId.setText(clientIdentifier);
		}
		char[] pw = callback.getPassword();
		// When the callback has no password, four random decimal digits are generated, for example
		// "0493"; leading zeros are kept because each digit is appended as text. The digits are
		// stored back on the callback, so later configure calls reuse them.
		if (pw == null || pw.length == 0) {
			SecureRandom random = new SecureRandom();
			StringBuilder bui = new StringBuilder();
			for (int i = 0; i < 4; i++)
				bui.append(random.nextInt(10));
			pw = bui.toString().toCharArray();
			callback.setPassword(pw);
		}
		password.setText(new String(pw));
		// If the callback was already started, the connection is made again at once.
		if (callback.isCallbackStarted()) {
			LOG.info("Restarting previously started connection");
			connect();
		}
		setAvailableActions();
	}

	/**
	 * Offered in the message panel in every busy state. It stops the callback, which then reports
	 * a state change back to this panel.
	 */
	class CancelAction extends AbstractAppAction {

		CancelAction() {
			super("Cancel", IconStore.getInstance().getIcon("process-stop", 16));
			putValue(SHORT_DESCRIPTION, "Cancel the current request.");
		}

		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			context.getConnectionManager().getCallback().stopCallback();
		}
	}

	@Override
	public void stateChanged(final Callback.CallbackState oldState,
			final Callback.CallbackState newState) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				System.out.println("state change: " + oldState + " / "
						+ newState);
				if (!timer.isRunning() && newState == Callback.CallbackState.STARTED
						&& context.getConnectionManager().getCallback()
								.getLastServerConnectionError() != null) {
					timer.start();
				} else if (timer.isRunning()
						&& (newState != Callback.CallbackState.STARTED || 
								context.getConnectionManager()
								.getCallback().getLastServerConnectionError() == null)) {
					timer.stop();
				}
				if (newState == Callback.CallbackState.ATTACHED) {
					PoptartManager.getInstance().popup("Operator attached",
							IconStore.getInstance().getIcon("call-start", 32),
							null);
				} else if (oldState == Callback.CallbackState.ATTACHED) {
					PoptartManager.getInstance().popup("Operator detached",
							IconStore.getInstance().getIcon("call-stop", 32),
							null);
				}
				setAvailableActions();
			}
		});

	}

	@Override
	public void lostOwnership(Clipboard arg0, Transferable arg1) {
	}

}
