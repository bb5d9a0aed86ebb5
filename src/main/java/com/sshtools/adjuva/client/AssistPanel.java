/*
 * A Swing panel for the assisting side of a remote-help session, where the user enters a customer
 * ID and a 4-character password and attaches to the assistee through an AssistSession. Edits to
 * the ID start a 2-second lookup of that ID against the session, and work that talks to the
 * session runs on a single-thread executor while UI changes are posted back with invokeLater.
 * While attached, a 1-second update timer polls the session for the desktop share URI and folder
 * shares, adding or removing rows on the Shares tab and opening the desktop viewer. Session state
 * changes arrive through stateChanged, which starts and stops the timers and refreshes the message
 * panel. configure must run before use; deconfigure stops the timers and shuts the executor down.
 */
package com.sshtools.adjuva.client;

import com.maverick.di.PoptartManager;
import com.maverick.ssh.SshSession;
import com.sshtools.adjuva.client.filesharing.FileShare;
import com.sshtools.appframework.actions.AbstractAppAction;
import com.sshtools.appframework.ui.IconStore;
import com.sshtools.appframework.ui.MessagePanel;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.XTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A single actionPerformed serves the Assist button, Enter in the password field and all three
 * timers, and tells them apart by the event source.
 */
public class AssistPanel extends AbstractTaskPanel implements ActionListener,
		AssistSession.Listener {

	static final Log LOG = LogFactory.getLog(AssistPanel.class);

	private MessagePanel messagePanel;
	private XTextField customerId;
	private JPasswordField password;
	private JButton assist;
	private UiContext context;
	private AbstractAppAction cancelAction;
	private URI desktopUri;
	private JTabbedPane tabs;
	private AdjuvaPanel adjuva;
	private JButton switchToShare;
	private AssistSession assistSession;
	private Timer serverReconnectTimer;
	private Timer checkTimer;
	/**
	 * Result of the most recent ID lookup. maybeCheckId clears it, and so does any state that is
	 * not connected. It gates the Assist button and picks the hub message.
	 */
	private boolean customerIdExists;
	/**
	 * Set when the user closes the viewer window, so that later polls do not reopen the desktop by
	 * themselves. viewDesktop clears it again.
	 */
	private boolean closedDesktopThisSide;
	private SshSession attachedSession;
	private AssistDesktop desktop;
	private JButton desktopView;
	/**
	 * Whether the last poll saw a desktop share URI. adjustShares compares it with each new poll
	 * to detect start and stop.
	 */
	private boolean desktopShareAvailable;
	private boolean searchingForId;
	/**
	 * The folder shares from the last poll. adjustShares diffs the next list against it, and it is
	 * null before the first poll or when not attached.
	 */
	private List<FileShare> shares;
	private JPanel sharesPanel;
	/**
	 * True from the moment a lookup is scheduled until checkCustomerId starts. Together with
	 * searchingForId it shows the "Searching" message.
	 */
	private boolean willCheckId;
	private ExecutorService executor;
	private Timer updateTimer;
	private JPanel desktopSharePanel;
	/**
	 * When set, a lookup that finds the ID attaches at once, provided a password is present. Only
	 * a paste sets it to true.
	 */
	private boolean autoLaunchIfPinExists;
	private JScrollPane scroller;
	/**
	 * The "desktop" preference node, shared by the quality slider and each AssistDesktop viewer.
	 */
	private Preferences node = PreferenceBasedConfiguration.ROOT
			.node("desktop");
	private JSlider quality;
	private PreferenceChangeListener qualityListener;

	public AssistPanel(AdjuvaPanel adjuva) {
		this.adjuva = adjuva;
	}

	/**
	 * Called from configure after the executor and timers exist but before assistSession is
	 * created, so nothing here may touch the session. The Shares tab starts empty because no share
	 * is known yet.
	 */
	protected void createPanel() {
		createActions();
		setLayout(new MigLayout("insets 0", "[fill, grow]", "[fill, grow]"));

		tabs = new JTabbedPane();
		add(tabs);

		JPanel main = new JPanel();
		main.setOpaque(false);
		main.setLayout(new MigLayout("fill, wrap 1", "[]", "[][][]push"));
		main.add(createMessages(), "growx");
		main.add(createDetails(), "growx");
		main.add(createShare(), "ax 50%");
		main.add(createSwitch(), "growx");

		tabs.addTab("Home", main);

		createShares();
		scroller = new JScrollPane(sharesPanel);
		reconfigureUI();
		scroller.getVerticalScrollBar().setUnitIncrement(32);
		tabs.addTab("Shares", scroller);
	}

	/**
	 * scroller is null until createPanel has run, and updateUI may be called before that.
	 */
	private void reconfigureUI() {
		if (scroller != null) {
			scroller.getViewport().setOpaque(false);
			scroller.getViewport().setBorder(null);
			scroller.setOpaque(false);
			scroller.setBorder(null);
		}
	}

	@Override
	public void updateUI() {
		super.updateUI();
		reconfigureUI();
	}

	protected void createShares() {
		sharesPanel = new JPanel(new MigLayout("insets 0, gap 0, wrap 1",
				"[fill, grow]"));
		sharesPanel.setOpaque(false);
		addShares();
	}

	/**
	 * The desktop row goes first, followed by one row for each known folder share.
	 */
	private void addShares() {
		if (desktopShareAvailable) {
			addDesktopShare();
		}
		if (shares != null) {
			for (FileShare share : shares) {
				addFileShare(share);
			}
		}
	}

	/**
	 * Clearing the flag lets later polls reconnect on their own again. The connect runs on the
	 * worker thread, and if a viewer is already open, connectDesktop throws IllegalStateException,
	 * which is only logged here.
	 */
	private void viewDesktop() {
		closedDesktopThisSide = false;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					connectDesktop(desktopUri);
				} catch (Exception e) {
					LOG.error("Failed to connect to desktop.", e);
				}
			}
		});
	}

	/**
	 * Each row is tagged with its share through the "share" client property, so removeShare can
	 * find it later by equals.
	 */
	private void addFileShare(final FileShare share) {
		JPanel fileSharePanel = new JPanel(new MigLayout("",
				"[32!][fill, grow][96!]", "[32!][]"));
		fileSharePanel.setOpaque(false);
		JLabel fileShareIcon = new JLabel(IconStore.getInstance().getIcon(
				"folder-remote", 32));
		JLabel fileShareLabel = new JLabel(share.getName());
		JButton fileShareView = new JButton("View");
		fileShareView.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewShare(share);
			}
		});
		fileSharePanel.add(fileShareIcon);
		fileSharePanel.add(fileShareLabel);
		fileSharePanel.add(fileShareView);
		fileSharePanel.putClientProperty("share", share);
		sharesPanel.add(fileSharePanel, "aligny top");
	}

	/**
	 * A new slider and preference listener are built on each call. The row is inserted at index 0
	 * so it stays above the folder rows.
	 */
	private void addDesktopShare() {
		desktopSharePanel = new JPanel(new MigLayout("wrap 3",
				"[32!][fill, grow][96!]", "[32!][]"));
		desktopSharePanel.setOpaque(false);
		JLabel desktopIcon = new JLabel(IconStore.getInstance().getIcon(
				"user-desktop", 32));
		JLabel desktopLabel = new JLabel("Desktop");
		desktopView = new JButton("View");
		desktopView.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewDesktop();
			}
		});
		desktopSharePanel.add(desktopIcon);
		desktopSharePanel.add(desktopLabel);
		desktopSharePanel.add(desktopView);

		// Range 0 to 2, saved under the key "quality" with a default of 1. The preference listener
		// keeps the slider in step when the value changes elsewhere; removeDesktopShare removes it.
		quality = new JSlider(0, 2);
		Dictionary<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
		// The label keys match the slider positions 0, 1 and 2.
		labels.put(0, new JLabel("Low (less bandwidth)"));
		labels.put(1, new JLabel("Medium"));
		labels.put(2, new JLabel("High (more bandwidth)"));
		quality.setPaintLabels(true);
		quality.setPaintTicks(true);
		quality.setLabelTable(labels);
		quality.setValue(node.getInt("quality", 1));
		quality.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				node.putInt("quality", quality.getValue());
			}
		});
		qualityListener = new PreferenceChangeListener() {
			@Override
			public void preferenceChange(PreferenceChangeEvent evt) {
				if (evt.getKey().equals("quality")) {
					quality.setValue(node.getInt("quality", 1));
				}
			}
		};
		node.addPreferenceChangeListener(qualityListener);

		desktopSharePanel.add(new JLabel("Quality:"), "gapleft 30");
		desktopSharePanel.add(quality, "gapleft 30, span 2");

		sharesPanel.add(desktopSharePanel, "aligny top", 0);
	}

	/**
	 * The listener is unregistered first, so preference changes no longer reach the slider being
	 * discarded.
	 */
	private void removeDesktopShare() {
		node.removePreferenceChangeListener(qualityListener);
		sharesPanel.remove(desktopSharePanel);
	}

	/**
	 * The loop walks backwards so that removing index i does not shift components it has yet to
	 * visit. The desktop row carries no "share" property and is never matched.
	 */
	private void removeShare(FileShare share) {
		for (int i = sharesPanel.getComponentCount() - 1; i >= 0; i--) {
			JComponent c = (JComponent) sharesPanel.getComponent(i);
			if (share.equals(c.getClientProperty("share"))) {
				sharesPanel.remove(i);
			}
		}
	}

	/**
	 * The window is shown straight away on the calling thread, while the connect runs on the
	 * worker thread. File settings come from the "files" preference node.
	 */
	private void viewShare(final FileShare share) {
		final AssistFileShares fs = new AssistFileShares(assistSession, share,
				PreferenceBasedConfiguration.ROOT.node("files"));
		fs.setVisible(true);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					fs.connect();
				} catch (Exception ex) {
					LOG.error("Failed to show files.", ex);
				}
			}
		});
	}

	/**
	 * The greyed copy of the icon shows while canAssist is false. Clicks go to this panel's
	 * actionPerformed.
	 */
	protected JPanel createShare() {
		assist = new JButton(IconStore.getInstance().getIcon("help-browser",
				96));
		assist.setDefaultCapable(true);
		assist.setDisabledIcon(new GreyIcon(assist.getIcon()));
		assist.addActionListener(this);
		assist.setText("Assist!");
		assist.setVerticalTextPosition(JButton.BOTTOM);
		assist.setHorizontalTextPosition(JButton.CENTER);
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setLayout(new BorderLayout());
		p.add(assist, BorderLayout.CENTER);
		return p;
	}

	protected JPanel createSwitch() {
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setLayout(new MigLayout("fill", "push[]", "[]"));
		switchToShare = new JButton("Share your computer instead");
		switchToShare.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				adjuva.switchToShare();
			}
		});
		p.add(switchToShare);
		return p;
	}

	protected void createActions() {
		cancelAction = new CancelAction();
	}

	/**
	 * The minimum height is held at 48 so the message area keeps its room when the layout shrinks.
	 */
	protected JPanel createMessages() {
		messagePanel = new MessagePanel() {
			@Override
			public Dimension getMinimumSize() {
				return new Dimension(super.getMinimumSize().width, 48);
			}
		};
		messagePanel.setBorder(BorderFactory.createEtchedBorder());
		messagePanel.setType(MessagePanel.Type.information);
		return messagePanel;
	}

	/**
	 * Each edit to the ID restarts the 2-second lookup with auto-attach off. Edits to the password
	 * only recompute which controls are enabled, and Enter in the password field attaches as the
	 * button does.
	 */
	protected JPanel createDetails() {
		customerId = new XTextField("", 15);
		customerId.setFont(customerId.getFont().deriveFont(Font.BOLD));
		DocumentListener documentListener = new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				maybeCheckId(false);
				setAvailableActions();
			}

			public void insertUpdate(DocumentEvent e) {
				maybeCheckId(false);
				setAvailableActions();
			}

			public void changedUpdate(DocumentEvent e) {
				maybeCheckId(false);
				setAvailableActions();
			}
		};
		customerId.getDocument().addDocumentListener(documentListener);
		password = new JPasswordField(4);
		password.setFont(password.getFont().deriveFont(Font.BOLD));
		password.addActionListener(this);
		DocumentListener passwordListener = new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				setAvailableActions();
			}

			public void insertUpdate(DocumentEvent e) {
				setAvailableActions();
			}

			public void changedUpdate(DocumentEvent e) {
				setAvailableActions();
			}
		};
		password.getDocument().addDocumentListener(passwordListener);
		JButton paste = new JButton("Paste");
		paste.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				try {
					Transferable sel = Toolkit.getDefaultToolkit()
							.getSystemClipboard().getContents(this);

					/* Clipboard text is either "id" or "id/password" */
					String str = (String) sel
							.getTransferData(DataFlavor.stringFlavor);
					// For example, "ABC123/1234" gives ID "ABC123" and password "1234", both
					// trimmed. Text with no slash is used whole as the ID, untrimmed, and pw stays
					// null.
					int idx = str.indexOf('/');
					String id = str;
					String pw = null;
					if (idx != -1) {
						id = str.substring(0, idx).trim();
						pw = str.substring(idx + 1).trim();
					}
					customerId.setText(id);
					password.setText(pw);
					// setText already triggered maybeCheckId(false) through the document listener.
					// This later call overrides it, so a pasted ID that exists, with a password,
					// attaches without a click.
					maybeCheckId(true);
				} catch (Exception e) {
					LOG.error("Failed to paste from clipboard.", e);
				}
			}
		});
		paste.setToolTipText("Paste the customer ID from the clipboard");
		JPanel p = new JPanel(new MigLayout("wrap 3, fill", "[][grow][]",
				"[][]"));
		p.setOpaque(false);
		p.add(new JLabel("Customer ID:"), "");
		p.add(customerId, "growx");
		p.add(paste);
		p.add(new JLabel("Password:"));
		p.add(password, "span 2, al left");
		return p;
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(assist) || evt.getSource() == password) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					attach();
				}
			});
		} else if (evt.getSource() == serverReconnectTimer) {
			setAvailableActions();
		} else if (evt.getSource() == updateTimer) {
			// Polls run only while attached. Each one is queued on the worker thread because
			// adjustShares calls the session.
			if (assistSession.isAttached()) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						adjustShares();
					}
				});
			}
		} else if (evt.getSource() == checkTimer && !executor.isShutdown()) {
			// The shutdown test covers a lookup that was still running at deconfigure and
			// restarted the timer.
			executor.execute(new Runnable() {
				@Override
				public void run() {
					checkCustomerId();
				}
			});
		}
	}

	/**
	 * Runs on the worker thread. The ID is looked up again just before attaching, so a stale
	 * customerIdExists cannot lead to an attach.
	 */
	private void attach() {
		try {
			desktopShareAvailable = false;
			setAvailableActionsEDT();
			customerIdExists = assistSession.getIfCustomerIdExists(customerId
					.getText());
			if (customerIdExists) {
				attachedSession = assistSession.attach(customerId.getText(),
						password.getPassword());
			} else {
				setAvailableActionsEDT();
			}
		} catch (final Exception e) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					messagePanel.setType(MessagePanel.Type.error);
					messagePanel
							.setMessage("<html>Failed to assist. "
									+ e.getMessage() + ".</html>");
				}
			});
		}
	}

	/**
	 * Lets worker-thread code refresh the controls, since setAvailableActions touches Swing
	 * components.
	 */
	private void setAvailableActionsEDT() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setAvailableActions();
			}
		});
	}

	/**
	 * Called from both the worker thread and the event thread. The disconnect runs on the calling
	 * thread, while closing and hiding the window goes through invokeLater.
	 */
	private void closeDesktop() throws IOException {
		if (desktop == null) {
			throw new IllegalStateException("Not viewing desktop.");
		}
		try {
			if (desktop.isConnected()) {
				desktop.disconnect();
			}
		} finally {
			// desktop is set to null just below, so the posted task needs its own reference. The
			// finally block clears the field even when disconnect throws.
			final AssistDesktop lastDesktop = desktop;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					lastDesktop.close();
					lastDesktop.setVisible(false);
					setAvailableActions();
				}
			});
			desktop = null;
		}
	}

	/**
	 * Runs on the worker thread or, from stateChanged, on the session's calling thread. The
	 * desktop check and the folder check each have their own try block, so a failure in one does
	 * not skip the other.
	 */
	private void adjustShares() {
		try {
			final URI desktopUri = assistSession.isAttached() ? assistSession
					.getDesktopShareURI() : null;
			// The share went away: the row is dropped on the event thread and any open viewer is
			// closed.
			if (desktopShareAvailable && desktopUri == null) {
				desktopShareAvailable = false;
				this.desktopUri = null;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						PoptartManager.getInstance().popup(
								"Assistee stopped sharing their desktop",
								IconStore.getInstance().getIcon("user-desktop",
										32), null);
						sharesPanel.invalidate();
						removeDesktopShare();
						sharesPanel.validate();
						sharesPanel.repaint();
						setAvailableActions();
					}
				});
				if (desktop != null) {
					closeDesktop();
				}
			} else if (!desktopShareAvailable && desktopUri != null) {
				desktopShareAvailable = true;
				this.desktopUri = desktopUri;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						PoptartManager.getInstance().popup(
								"Assistee now sharing their desktop",
								IconStore.getInstance().getIcon("user-desktop",
										32), new ActionListener() {
									@Override
									public void actionPerformed(ActionEvent e) {
										viewDesktop();
									}
								});
						sharesPanel.invalidate();
						addDesktopShare();
						sharesPanel.validate();
						sharesPanel.repaint();
						setAvailableActions();
					}
				});
				// A new desktop share is opened at once unless the user closed the previous
				// viewer.
				if (!closedDesktopThisSide) {
					connectDesktop(desktopUri);
				}
			}
		} catch (Exception e) {
			LOG.error("Failed to check for file shares", e);
		}
		try {
			// When not attached, newShares is null, so each previously known folder is removed
			// below.
			List<FileShare> newShares = assistSession.isAttached() ? assistSession
					.getShares() : null;
			if (newShares != null) {
				for (final FileShare s : newShares) {
					// Membership depends on FileShare.equals. For example, an old list [A, B] and
					// a new list [B, C] add C and remove A.
					if ((shares == null || !shares.contains(s))) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								PoptartManager
										.getInstance()
										.popup(String.format(
												"Assistee now sharing folder %s",
												s.getName()),
												IconStore.getInstance()
														.getIcon("folder-remote",
																32),
												new ActionListener() {
													@Override
													public void actionPerformed(
															ActionEvent e) {
														viewShare(s);
													}
												});

								sharesPanel.invalidate();
								addFileShare(s);
								sharesPanel.validate();
								sharesPanel.repaint();
								setAvailableActions();
							}
						});
					}
				}
			}
			if (shares != null) {
				for (final FileShare s : shares) {
					if ((newShares == null || !newShares.contains(s))) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								PoptartManager.getInstance().popup(
										String.format(
												"Assistee is no longer sharing folder %s",
												s.getName()),
										IconStore.getInstance().getIcon(
												"folder-remote", 32), null);
								sharesPanel.invalidate();
								removeShare(s);
								sharesPanel.validate();
								sharesPanel.repaint();
								setAvailableActions();
							}
						});
					}
				}
			}
			// The field is replaced only after the changes are posted, so the next poll diffs
			// against this list.
			shares = newShares;
		} catch (Exception e) {
			LOG.error("Failed to check for file shares", e);
		}
	}

	/**
	 * The socket comes from the session on the calling thread, while the window is shown and
	 * connected on the event thread. The URI fragment, if any, is passed to AssistDesktop as a
	 * char array, or null if there is none.
	 */
	private void connectDesktop(URI uri) throws AuthenticationException,
			IOException {
		if (desktop != null) {
			throw new IllegalStateException("Already viewing desktop.");
		}
		LOG.info("Connecting desktop " + uri);
		Socket socket = assistSession.getDesktopSocket(uri);
		desktop = new AssistDesktop(socket, node, uri.getFragment() == null ? null
				: uri.getFragment().toCharArray());
		// Closing the window by hand marks the close as user-initiated, which stops adjustShares
		// from reconnecting.
		desktop.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				try {
					closedDesktopThisSide = true;
					closeDesktop();
				} catch (IOException e1) {
					LOG.error("Failed to close desktop.", e1);
				}
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					// closeDesktop has already run if the share stopped before this was reached.
					if (desktop == null)
						return;
					desktop.setVisible(true);
					desktop.connect();
				} catch (IOException e) {
					// A failed connect tears the viewer down, so desktop is null again and the
					// View button comes back.
					try {
						closeDesktop();
					} catch (IOException e1) {
						LOG.error("Failed to close desktop.", e1);
					}
				} catch (AuthenticationException e) {
					try {
						closeDesktop();
					} catch (IOException e1) {
						LOG.error("Failed to close desktop.", e1);
					}
				} finally {
					setAvailableActions();
				}
			}
		});
	}

	/**
	 * Must run on the event thread and after configure has created assistSession. It picks one
	 * message from the first matching state, checked in order: starting, attached, connecting,
	 * connected, started, anything else. It then enables each control to match that state.
	 */
	public void setAvailableActions() {
		boolean detailsEnabled = false;
		messagePanel.setType(MessagePanel.Type.information);
		if (context != null) {
			if (assistSession.isStarting()) {
				messagePanel.setActions(new AppAction[] {});
				messagePanel.setMessage("<html>Starting assistancce</html>");
			} else if (assistSession.isAttached()) {
				messagePanel.setActions(new AppAction[] { cancelAction });
				messagePanel.setMessage("Assistee attached");
			} else if (assistSession.isConnecting()) {
				messagePanel.setActions(new AppAction[] { cancelAction });
				messagePanel.setMessage("<html>Connecting to hub</html>");
			} else if (assistSession.isConnected()) {
				detailsEnabled = true;
				// The lookup is pending or running, so the result is not known yet.
				if (willCheckId || searchingForId) {
					messagePanel
							.setMessage("<html>Searching for customer ID ...</html>");
				} else if (customerIdExists) {
					messagePanel
							.setMessage("<html>Connected to hub, enter the password and<br/>click 'Assist Now'.</html>");
				} else if (customerId.getText().length() > 0) {
					messagePanel.setType(MessagePanel.Type.error);
					messagePanel
							.setMessage("<html>The Customer ID provided is incorrect, or not currently sharing.</html>");
				} else {
					messagePanel
							.setMessage("<html>Connected to hub, enter the Customer ID and<br/>password and click 'Assist Now'.</html>");
				}
			} else if (assistSession.isStarted()) {
				messagePanel.setActions(new AppAction[] { cancelAction });
				if (assistSession.getLastServerConnectionError() != null) {
					// The wait is in milliseconds and integer division truncates it, so 4500 shows
					// as "4s". serverReconnectTimer calls this every second to refresh the
					// countdown.
					String time = (assistSession
							.getRemainingTimeBeforeNextServerConnectionAttempt() / 1000)
							+ "s";
					messagePanel.error("Connection to hub failed. Reconnecting in "
							+ time, assistSession
							.getLastServerConnectionError());
				} else {
					messagePanel.setMessage("Waiting to connect");
				}
			} else {
				LOG.info("State is now  " + assistSession.getState());
				detailsEnabled = true;
				messagePanel.setActions(new AppAction[] {});
				messagePanel
						.setMessage("<html>Press the <b>Share</b> button to start sharing your computer with an assistant</html>");
			}
		}
		// The ID must have been found and the password must be exactly 4 characters. For example,
		// with the hub connected, "123" leaves Assist disabled and "1234" enables it.
		boolean canAssist = detailsEnabled && customerIdExists
				&& password.getPassword().length == 4;
		assist.setEnabled(canAssist);
		customerId.setEnabled(!assistSession.isAttached());
		password.setEnabled(!assistSession.isAttached());
		switchToShare.setEnabled(!assistSession.isAttached());
		sharesPanel.setEnabled(assistSession.isAttached());
		// The desktop row and slider exist only while a desktop share is present, so both can be
		// null.
		if (desktopView != null)
			desktopView.setEnabled(assistSession.isAttached()
					&& desktopShareAvailable && desktop == null);

		if (quality != null)
			quality.setEnabled(assistSession.isAttached()
					&& desktopShareAvailable);
	}

	/**
	 * The timers that hand work to the executor are stopped. Queued tasks still finish, but no new
	 * ones are accepted.
	 */
	public void deconfigure() throws Exception {
		serverReconnectTimer.stop();
		updateTimer.stop();
		// checkTimer is null until the first maybeCheckId call creates it.
		if (checkTimer != null)
			checkTimer.stop();
		executor.shutdown();
	}

	/**
	 * The steps run in this order because of how they depend on each other. The executor and
	 * timers come first, since createPanel wires listeners that use them. The session is created
	 * before the ID is set, because setText fires the document listener, which calls
	 * setAvailableActions, which needs the session.
	 */
	public void configure(UiContext context) throws Exception {
		executor = Executors.newFixedThreadPool(1);
		this.context = context;
		serverReconnectTimer = new Timer(1000, this);
		serverReconnectTimer.setRepeats(true);
		updateTimer = new Timer(1000, this);
		updateTimer.setRepeats(true);
		updateTimer.start();
		createPanel();
		assistSession = new AssistSession();
		assistSession.addListener(this);
		String clientIdentifier = assistSession.getClientIdentifier();
		if (clientIdentifier != null && !clientIdentifier.equals("")) {
			// An ID supplied by the session is fixed and cannot be edited.
			customerId.setEditable(false);
			customerId.setText(clientIdentifier);
		} else {
			customerId.requestDefaultFocus();
		}
		char[] pw = assistSession.getPassword();
		if (pw != null && pw.length > 0) {
			password.setText(new String(pw));
		}
		setAvailableActions();
		// Started last, after this panel is registered as a listener, so the first state changes
		// reach stateChanged.
		assistSession.configure(context);
	}

	/**
	 * Runs on the executor from checkTimer, and calls attach directly on that thread. If the ID is
	 * not found, another check is scheduled 2 s later, so polling goes on until the ID appears.
	 * The finally block clears autoLaunchIfPinExists after that call, so only the first check can
	 * auto-attach.
	 */
	private void checkCustomerId() {
		willCheckId = false;
		searchingForId = true;
		// Posts the "Searching" state before the lookup begins.
		setAvailableActionsEDT();
		String id = customerId.getText();
		try {
			customerIdExists = assistSession.getIfCustomerIdExists(id);
			if (customerIdExists && this.autoLaunchIfPinExists
					&& password.getPassword().length > 0) {
				attach();
			}
			if (!customerIdExists) {
				maybeCheckId(autoLaunchIfPinExists);
				// The next check runs quietly, so the message says the ID was not found.
				willCheckId = false;
			}
		} catch (Exception e) {
			LOG.error(String.format("Failed to attach using %s", id));
		} finally {
			autoLaunchIfPinExists = false;
			searchingForId = false;
			setAvailableActionsEDT();
		}
	}

	/**
	 * Acts as a debounce: each call restarts one non-repeating 2-second timer. Typing "abc"
	 * quickly therefore causes a single lookup, 2 s after the last key.
	 */
	private void maybeCheckId(boolean autoLaunchIfPinExists) {
		this.autoLaunchIfPinExists = autoLaunchIfPinExists;
		customerIdExists = false;
		willCheckId = true;
		if (checkTimer != null) {
			checkTimer.restart();
		} else {
			checkTimer = new Timer(2000, this);
			checkTimer.setRepeats(false);
			checkTimer.start();
		}
	}

	/**
	 * Detaches when attached and disconnects when still connecting; in any other state it does
	 * nothing beyond the superclass call.
	 */
	class CancelAction extends AbstractAppAction {
		CancelAction() {
			super("Cancel", IconStore.getInstance().getIcon("process-stop", 16));
			putValue(SHORT_DESCRIPTION, "Cancel the current request.");
		}

		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (assistSession.isAttached()) {
				assistSession.detach();
			} else if (assistSession.isConnecting()) {
				try {
					assistSession.disconnect();
				} catch (Exception e) {
					LOG.error("Failed to disconnect.");
				}
			}
		}
	}

	/**
	 * adjustShares runs directly on the calling thread, while timer and window work is posted to
	 * the event thread. Entering ATTACHED adds the current shares. Leaving it clears them, because
	 * isAttached is then false and each poll result is null.
	 */
	public void stateChanged(final AssistSession.State oldState,
			final AssistSession.State newState) {
		LOG.info(String.format("State is now %s (was %s)", newState, oldState));
		if (!newState.isConnected()) {
			customerIdExists = false;
		}
		if (newState == AssistSession.State.ATTACHED) {
			adjustShares();
		}
		if (oldState == AssistSession.State.ATTACHED) {
			LOG.info("Was attached, now not. Removing all shares");
			adjustShares();
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The reconnect timer runs only while the state is STARTED with a connection
				// error, so the countdown text stays current.
				if (!serverReconnectTimer.isRunning()
						&& newState == AssistSession.State.STARTED
						&& assistSession.getLastServerConnectionError() != null) {
					serverReconnectTimer.start();
				} else if (serverReconnectTimer.isRunning()
						&& (newState != AssistSession.State.STARTED || assistSession
								.getLastServerConnectionError() == null)) {
					serverReconnectTimer.stop();
				}
				// Polling runs only while attached.
				if (!updateTimer.isRunning()
						&& newState == AssistSession.State.ATTACHED) {
					updateTimer.start();
				} else if (updateTimer.isRunning()
						&& newState != AssistSession.State.ATTACHED) {
					updateTimer.stop();
				}
				if (newState == AssistSession.State.ATTACHED) {
					PoptartManager.getInstance().popup("Assistee attached",
							IconStore.getInstance().getIcon("call-start", 32),
							null);
				} else if (oldState == AssistSession.State.ATTACHED) {
					// Leaving ATTACHED closes any open viewer before the "detached" notice
					// appears.
					if (desktop != null) {
						try {
							closeDesktop();
						} catch (IOException e) {
							LOG.error("Failed to close desktop.");
						}
					}
					PoptartManager.getInstance().popup("Assistee detached",
							IconStore.getInstance().getIcon("call-stop", 32),
							null);
				}
				setAvailableActions();
			}
		});
	}
}
