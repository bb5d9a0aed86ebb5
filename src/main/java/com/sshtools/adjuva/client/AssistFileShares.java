/*
 * Shows a Swing window for one file share reached over SFTP through the owning assist session's
 * SSH client. The constructor builds a FilesPanel whose views open folders or download files on
 * activation, recompute action states on every selection change, and record back/forward history
 * on each directory change. It then creates the actions, lays out the toolbar and restores the
 * text-entry and window-position preferences. connect() has to follow construction: it opens the
 * Transport, registers this frame for file change events and hands the transport to the browser,
 * after which isConnected() lets the actions enable. File change events refresh the listing when
 * they touch the directory shown.
 */
package com.sshtools.adjuva.client;

import com.maverick.vfs.ssh.SftpFileSystemConfigBuilder;
import com.sshtools.adjuva.client.files.AbstractFileTransferTransport;
import com.sshtools.adjuva.client.files.AddressPanel;
import com.sshtools.adjuva.client.files.BackAction;
import com.sshtools.adjuva.client.files.DeleteAction;
import com.sshtools.adjuva.client.files.DirectoryListingTableModel;
import com.sshtools.adjuva.client.files.DownloadAction;
import com.sshtools.adjuva.client.files.FileTransferTransport;
import com.sshtools.adjuva.client.files.FileView;
import com.sshtools.adjuva.client.files.FilesPanel;
import com.sshtools.adjuva.client.files.ForwardAction;
import com.sshtools.adjuva.client.files.History;
import com.sshtools.adjuva.client.files.HomeAction;
import com.sshtools.adjuva.client.files.LocationEntryAction;
import com.sshtools.adjuva.client.files.NewFolderAction;
import com.sshtools.adjuva.client.files.PropertiesAction;
import com.sshtools.adjuva.client.files.RefreshAction;
import com.sshtools.adjuva.client.files.RenameAction;
import com.sshtools.adjuva.client.files.UpAction;
import com.sshtools.adjuva.client.files.UploadAction;
import com.sshtools.adjuva.client.files.ViewToolBarAction;
import com.sshtools.adjuva.client.filesharing.FileShare;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.ui.swing.ActionButton;
import com.sshtools.ui.swing.ActionToolBar;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.OptionDialog;
import com.sshtools.ui.swing.ToolBarSeparator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;

public class AssistFileShares extends JFrame implements FileTransferTransport.FileChangeListener {
	static final Log LOG = LogFactory.getLog(AssistFileShares.class);
	/**
	 * Preference key for whether the address panel shows free-text entry; read once in the
	 * constructor and rewritten each time the entry is toggled.
	 */
	protected static final String PREF_TEXT_LOCATION_ENTRY = "fileTranser.textLocationEntry";
	private boolean disconnected;
	private boolean connected;
	private FilesPanel browser;
	private FileShare share;
	private AssistSession session;
	private ActionToolBar toolBar;
	private NewFolderAction newFolderAction;
	private BackAction backAction;
	private ForwardAction forwardAction;
	private HomeAction homeAction;
	private UpAction upAction;
	private DeleteAction deleteAction;
	private RenameAction renameAction;
	/**
	 * Back and forward stacks shared by the browser's doChangeDirectory, the back/forward actions
	 * and the address panel.
	 */
	private History history;
	private Preferences prefs;
	private AddressAction addressAction;
	private ViewToolBarAction viewSelectAction;
	private LocationEntryAction locationEntryAction;
	/**
	 * Null until connect() runs; the home action and doUpdateAddress read it.
	 */
	private Transport transport;
	private RefreshAction refreshAction;
	private UploadAction copyToAction;
	private DownloadAction copyFromAction;
	private PropertiesAction propertiesAction;

	public AssistFileShares(AssistSession session, FileShare share, Preferences prefs) {
		super(share.getName());

		setIconImage(new ImageIcon(AdjuvaFrame.class.getResource("/adjuva.png")).getImage());

		this.prefs = prefs;
		this.session = session;
		this.share = share;

		history = new History();
		browser = new FilesPanel() {
			@Override
			protected FileView createView(FileView.ViewType type) {
				final FileView view = super.createView(type);
				// On activation with exactly one file selected, a folder is entered as a forward
				// move, so it lands in history, and anything else is downloaded. With no files or
				// several files selected, only the action states are refreshed. A
				// FileSystemException from reading the type is shown in an error dialog titled
				// with the share name.
				view.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (view.getSelectionCount() == 1) {
							FileObject file = getSelectedFile();
							try {
								if (file.getType().equals(FileType.FOLDER)) {
									changeDirectory(file, true);
								} else {
									download();
								}
							} catch (FileSystemException e1) {
								OptionDialog.error(AssistFileShares.this, "Failed to open the file.",
										share.getName(), e1);
							}
						}
						setAvailableActions();

					}
				});
				view.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						setAvailableActions();
					}
				});
				// One listener per view covers both the file component and the viewport around it,
				// so a right-click below the last row still opens the menu.
				MouseAdapter ma = new ContextMouseListener(view);
				view.getComponent().addMouseListener(ma);
				getScrollPane().getViewport().addMouseListener(ma);
				return view;
			}

			// Recomputes enablement from connection state and the current selection. For example,
			// two selected files enable delete but not rename. Back and forward also need entries
			// on their side of the history, and every action here stays off until connected.
			public void setAvailableActions() {
				super.setAvailableActions();

				boolean connected = isConnected();
				FileObject[] sel = getView().getSelectedFiles();
				addressAction.setEnabled(connected);
				locationEntryAction.setEnabled(connected);
				deleteAction.setEnabled(connected && sel.length > 0);
				renameAction.setEnabled(connected && sel.length == 1);
				copyFromAction.setEnabled(connected);
				copyToAction.setEnabled(connected);
				upAction.setEnabled(connected);
				newFolderAction.setEnabled(connected);

				if (history.isBack())
					backAction.setEnabled(connected);
				else
					backAction.setEnabled(false);
				if (history.isForward())
					forwardAction.setEnabled(connected);
				else
					forwardAction.setEnabled(false);

			}

			// Pushes the directory being left before super navigates. A forward move saves it on
			// the back stack and a backward move saves it on the forward stack, so going back and
			// then forward returns to the same place.
			protected void doChangeDirectory(FileObject directory, boolean forwards) throws IOException {
				if (forwards)
					history.addBack(getModel().getCurrentDirectory());
				else
					history.addForwards(getModel().getCurrentDirectory());
				super.doChangeDirectory(directory, forwards);
			}

			@Override
			protected void doUpdateAddress(FileObject file) {
				super.doUpdateAddress(file);
				addressAction.setDirectory(file);
				addressAction.setHome(transport.getInitialFile());
			}
		};
		browser.init();

		toolBar = new ActionToolBar();
		toolBar.setFloatable(false);
		toolBar.setBorderPainted(true);
		toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		createActions();
		rebuildActionComponents();
		// Runs after rebuildActionComponents, so the panel is already in the toolbar when its
		// stored text-entry state is applied; the entry is hidden when no preference exists.
		addressAction.addressPanel.setTextEntryVisible(prefs.getBoolean(PREF_TEXT_LOCATION_ENTRY, false));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(browser, BorderLayout.CENTER);
		getContentPane().add(toolBar, BorderLayout.NORTH);

		setSize(800, 600);
		// Restores the last saved position, defaulting to the origin; the listener below saves it
		// on every move, while the size is always reset to 800x600.
		setLocation(prefs.getInt("windowX", 0), prefs.getInt("windowY", 0));
		addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent event) {
				prefs.putInt("windowX", getLocation().x);
				prefs.putInt("windowY", getLocation().y);
			}
		});
	}

	protected void loadView(FileView.ViewType type) {
		// Captures the current directory before switching view type so the new view reloads the
		// same folder.
		final FileObject cwd = browser.getModel().getCurrentDirectory();
		viewSelectAction.setView(type);
		browser.setViewType(type);
		browser.load(cwd);
	}

	/**
	 * Each action only delegates to the browser, history or address panel. This must run before
	 * the toolbar is built and before setAvailableActions, because both dereference these fields.
	 */
	private void createActions() {
		newFolderAction = new NewFolderAction() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				browser.createFolder();
			}

		};

		refreshAction = new RefreshAction() {
			public void actionPerformed(ActionEvent e) {
				browser.refresh();
			}
		};
		deleteAction = new DeleteAction() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				browser.removeSelected();
			}

		};

		renameAction = new RenameAction() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				browser.rename();
			}

		};

		backAction = new BackAction() {
			public void actionPerformed(ActionEvent evt) {
				// Passing false makes doChangeDirectory push the current directory onto the
				// forward stack.
				if (history.isBack())
					browser.changeDirectory(history.back(), false);
			}
		};
		forwardAction = new ForwardAction() {
			public void actionPerformed(ActionEvent evt) {
				// Passing true pushes the current directory onto the back stack, as for any
				// ordinary navigation.
				if (history.isForward())
					browser.changeDirectory(history.forward(), true);
			}
		};
		homeAction = new HomeAction() {
			public void actionPerformed(ActionEvent evt) {
				// Home counts as a forward move, so back returns to the folder that was left.
				browser.changeDirectory(transport.getInitialFile(), true);
			}
		};
		upAction = new UpAction() {
			public void actionPerformed(ActionEvent evt) {
				browser.moveToParent();
			}
		};
		addressAction = new AddressAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Fired by the address panel, which has this action registered as its listener,
				// and moves to the panel's chosen directory as a forward move.
				browser.changeDirectory(getDirectory(), true);
			}
		};
		viewSelectAction = new ViewToolBarAction(browser.getViewType()) {
			protected void selectView(FileView.ViewType type) {
				loadView(type);
			}
		};
		locationEntryAction = new LocationEntryAction() {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				addressAction.toggleEntry();
			}

		};

		copyToAction = new UploadAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				browser.upload();
			}

		};

		propertiesAction = new PropertiesAction() {
			public void actionPerformed(ActionEvent e) {
				browser.showFileProperties();
			}
		};

		copyFromAction = new DownloadAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				browser.download();
			}

		};

	}

	public boolean isConnected() {
		// True only once connect() has handed the transport to the browser and disconnected is not
		// set.
		return connected && !disconnected;
	}

	public void connect() throws IOException, AuthenticationException {
		LOG.info("Connecting to file share " + share.getName());

		// Order matters: the transport is initialised and connected to the share's URI before this
		// frame listens for changes and before the browser receives it.
		transport = new Transport();
		transport.init();
		transport.connect(share.getFileObject().getName().getURI());
		transport.addFileChangeListener(this);

		// The address and home update is posted to the Swing event thread instead of running
		// directly inside connect().
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				addressAction.setDirectory(transport.getInitialFile());
				addressAction.setHome(transport.getInitialFile());
			}
		});

		browser.connect(transport);
		connected = true;
	}

	public void disconnect() throws IOException {
		LOG.info("Disconnecting from file share " + share.getName());
	}

	@Override
	public void deletedFile(FileObject file) {
		refreshIfContained(file);
	}

	/**
	 * Refreshes when the changed file is the shown directory itself, a direct child of it by
	 * parent name, or already in the listing. For example, while showing /docs, a new /docs/a.txt
	 * matches by parent and triggers a refresh, but a change to an unlisted /other/b.txt does not.
	 * A FileSystemException is rethrown unchecked.
	 */
	private void refreshIfContained(FileObject file) {
		DirectoryListingTableModel model = browser.getModel();
		FileObject current = model.getCurrentDirectory();
		try {
			if (file.equals(current) || current.getName().equals(file.getParent().getName())
					|| model.indexOf(file) != -1)
				browser.refresh();
		} catch (FileSystemException fse) {
			throw new RuntimeException(fse);
		}
	}

	private void showContextMenu(Component component, int x, int y) {
		// Built fresh on every right-click, and its items follow the actions' current enabled
		// state, so disabled actions appear disabled.
		JPopupMenu menu = new JPopupMenu();
		menu.add(copyToAction);
		menu.add(copyFromAction);
		menu.addSeparator();
		menu.add(deleteAction);
		menu.add(renameAction);
		menu.add(propertiesAction);
		menu.show(component, x, y);
	}

	class ContextMouseListener extends MouseAdapter {
		private final FileView listing;

		private ContextMouseListener(FileView listing) {
			this.listing = listing;
		}

		public void mouseClicked(MouseEvent evt) {
			/*
			 * A right-click selects the clicked file (unless it is already part of the
			 * selection) and opens the context menu
			 */
			if ((evt.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
				// Null means the click hit empty space; the menu still opens and acts on whatever
				// is already selected.
				FileObject file = listing.fileAtPoint(evt.getPoint());
				if (file != null) {
					FileObject[] sel = listing.getSelectedFiles();
					boolean found = false;
					for (int i = 0; i < sel.length && !found; i++) {
						// Compares by reference, not equals, so an equal file held as a different
						// instance counts as unselected and the selection is replaced.
						if (file == sel[i]) {
							found = true;
						}
					}
					if (!found) {
						listing.clearSelection();
						listing.select(file);
					}
				}
				showContextMenu(listing.getComponent(), evt.getX(), evt.getY());
			}
		}
	}

	/**
	 * Called from the constructor and again whenever the address panel toggles text entry;
	 * removeAll followed by validate and repaint is what makes the swapped panel appear.
	 */
	private void rebuildActionComponents() {
		toolBar.invalidate();
		toolBar.removeAll();

		toolBar.add(new ActionButton(backAction, "ToolIcon", true));
		toolBar.add(new ActionButton(forwardAction, "ToolIcon", true));
		toolBar.add(new ActionButton(upAction, "ToolIcon", true));
		toolBar.add(new ActionButton(homeAction, "ToolIcon", true));
		toolBar.add(new ActionButton(refreshAction, "ToolIcon", true));
		toolBar.add(new ToolBarSeparator());

		toolBar.add(new ActionButton(copyToAction, "ToolIcon", true));
		toolBar.add(new ActionButton(newFolderAction, "ToolIcon", true));
		toolBar.add(new ActionButton(deleteAction, "ToolIcon", true));

		// The address panel is the one non-button item and takes the "grow" constraint to fill
		// spare toolbar width.
		toolBar.add(addressAction.addressPanel, "grow");
		toolBar.add(new ActionButton(locationEntryAction, "ToolIcon", true));
		toolBar.add(new ActionButton(viewSelectAction, "ToolIcon", true));

		toolBar.validate();
		toolBar.repaint();
	}

	class AddressAction extends AppAction {
		private static final long serialVersionUID = 1L;
		private AddressPanel addressPanel;

		public AddressAction() {
			putValue("Name", "Address");
			putValue("LongDescription", "Location of the directory being viewed");
			putValue("OnToolBar", true);

			// Overrides toggleEntry so every toggle, whether it comes from the toolbar button or
			// the panel, is saved to preferences and the toolbar is rebuilt.
			addressPanel = new AddressPanel(history) {
				public void toggleEntry() {
					super.toggleEntry();
					prefs.putBoolean(PREF_TEXT_LOCATION_ENTRY, isTextEntryVisible());
					rebuildActionComponents();
				}
			};
			putValue("MenuGrow", true);
			// Routes the panel's actions to this action, whose subclass in createActions navigates
			// to getDirectory().
			addressPanel.addActionListener(this);
			putValue("Component", addressPanel);
			putValue("ToolBarGroup", 60);
			putValue("ToolBarWeight", 0);
		}

		public FileObject getDirectory() {
			return addressPanel.getDirectory();
		}

		public void setDirectory(FileObject file) {
			addressPanel.setDirectory(file);
		}

		public void setHome(FileObject home) {
			addressPanel.setHome(home);
		}

		public void toggleEntry() {
			addressPanel.toggleEntry();
		}

		public void setTransport(FileTransferTransport t) {
			addressPanel.setTransport(t);
		}

	}

	/**
	 * Opens the share over SFTP without its own login: requiresAuthentication is false and the
	 * filesystem options carry the assist session's SSH client.
	 */
	class Transport extends AbstractFileTransferTransport {
		@Override
		public URI getURI() {
			try {
				// Rebuilt from the share's file object on each call, and a malformed URI is
				// rethrown unchecked.
				return new URI(share.getFileObject().getName().getURI());
			} catch (URISyntaxException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void configureFileSystemManager(DefaultFileSystemManager manager) throws FileSystemException {
		}

		@Override
		public boolean requiresAuthentication() {
			return false;
		}

		@Override
		public FileSystemOptions createFileSystemOptions() {
			FileSystemOptions opts = new FileSystemOptions();
			SftpFileSystemConfigBuilder.getInstance().setSshClient(opts, session.getSshClient());
			return opts;
		}
	}

	@Override
	public void newFile(FileObject file) {
		refreshIfContained(file);
	}

	@Override
	public void updatedFile(FileObject file) {
		refreshIfContained(file);
	}
}
