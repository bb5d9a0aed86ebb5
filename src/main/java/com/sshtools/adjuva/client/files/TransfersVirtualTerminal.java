/*
 * Presents the transfer queue as a virtual session tab inside a FilesWindow, using a tree table
 * over a QueueModel with Cancel and Clear actions. The session manager reads the registered
 * actions and menus. Selection changes call valueChanged, which updates which actions are enabled.
 * Recording, printing and transport methods do nothing or return fixed values, and the session
 * always reports itself connected. Session listeners live in the panel's inherited listenerList.
 * init must run before connect or disconnect, because it creates the status label they write to.
 * checkOpen keeps one terminal per FilesWindow and adds it back whenever the window no longer
 * holds it.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.actions.AbstractAppAction;
import com.sshtools.appframework.api.ui.ActionMenu;
import com.sshtools.appframework.ui.IconStore;
import com.sshtools.appframework.ui.MessagePanel;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.treetable.JTreeTable;
import com.sshtools.virtualsession.VirtualSessionListener;
import com.sshtools.virtualsession.VirtualSessionManager;
import com.sshtools.virtualsession.status.StatusElement;
import com.sshtools.virtualsession.status.swing.SwingStatusLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Virtual session showing the file transfer queue.
 */
public class TransfersVirtualTerminal extends JPanel implements
		SshTermVirtualSession, ClipboardOwner, ListSelectionListener {

	// Statics

	private static final long serialVersionUID = 1L;
	public final static Icon TRANSFERS_ICON = IconStore.getInstance().getIcon(
			"document-save", 16);
	public final static Icon LARGE_TRANSFERS_ICON = IconStore.getInstance()
			.getIcon("document-save", 48);
	/**
	 * Entries are never removed, so a window gets back the same terminal each time checkOpen runs.
	 */
	private static Map<FilesWindow, TransfersVirtualTerminal> transferTerminalsMap = new HashMap<FilesWindow, TransfersVirtualTerminal>();

	// Private instance variables

	private List<AppAction> actions;
	private List<ActionMenu> actionMenus;
	private VirtualSessionManager sessionManager;
	private File connectionFile;
	private SwingStatusLabel statusText;
	private Collection<AppAction> fullScreenActions;
	private ResourceProfile profile;
	private JTreeTable queue;
	private QueueModel model;
	private CancelAction cancel;
	private ClearAction clear;
	private MessagePanel messagePanel = new MessagePanel();

	public TransfersVirtualTerminal(ResourceProfile profile) {
		super(new BorderLayout());
		this.profile = profile;
		actions = new ArrayList<AppAction>();
		actionMenus = new ArrayList<ActionMenu>();

		// Menus are kept in registration order, and a menu already in the list (by equals) is not
		// added again.
		registerActionMenu(new ActionMenu("Queue", "Queue", 'q', 25));
		model = new QueueModel();
		queue = new JTreeTable(model);

		MouseAdapter clickListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				// A right click on a row outside the current selection makes that row the only
				// selection, so the menu acts on the clicked row. For example, with rows 1 and 2
				// selected, a right click on row 2 keeps both, and one on row 4 selects only row
				// 4. The menu is shown even over empty space (row -1).
				if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
					int row = queue.rowAtPoint(evt.getPoint());
					if (row != -1) {
						int[] selectedRows = queue.getSelectedRows();
						boolean found = false;
						for (int i = 0; i < selectedRows.length && !found; i++) {
							if (row == selectedRows[i]) {
								found = true;
							}
						}
						if (!found) {
							queue.clearSelection();
							queue.addRowSelectionInterval(row, row);
						}
					}
					((FilesWindow) getVirtualSessionManager()).showContextMenu(
							TransfersVirtualTerminal.this, queue, (evt.getX()),
							(evt.getY()));
				}
			}
		};

		queue.addMouseListener(clickListener);

		// The third column is given a starting width of 120 pixels.
		queue.getColumnModel().getColumn(2).setPreferredWidth(120);
		queue.getColumnModel().getColumn(2).setWidth(120);
		queue.getTree().setCellRenderer(new FileTransferCellRenderer());
		// Cells whose column type is Progress are drawn as progress bars.
		queue.setDefaultRenderer(Progress.class, new ProgressCellRenderer());
		// Every selection change runs valueChanged, which keeps Cancel in step with the selection.
		queue.getSelectionModel().addListSelectionListener(this);

		cancel = new CancelAction();
		clear = new ClearAction();

		registerActionMenu(new ActionMenu("Transfers",
				"Transfers", 't', 40));
		registerAction(cancel);
		registerAction(clear);

		fullScreenActions = Arrays.asList(new AppAction[] { cancel, clear });

		add(new JScrollPane(queue), BorderLayout.CENTER);

		// Nothing is selected yet, so Cancel starts disabled.
		setAvailableActions();
	}

	public Dimension getPreferredViewportSize() {
		return null;
	}

	public File getRecordingFile() {
		return null;
	}

	public void setRecordingFile(File recordingFile) {
	}

	public OutputStream getRecordingOutputStream() {
		return null;
	}

	public void startRecording(OutputStream recordingOutputStream) {
	}

	public void stopRecording() throws IOException {
	}

	public File getConnectionFile() {
		return connectionFile;
	}

	public void setConnectionFile(File connectionFile) {
		this.connectionFile = connectionFile;
		// The title is always "Transfers", but listeners are still told so they refresh.
		fireTitleChanged(getSessionTitle());
	}

	public void setScrollBarVisible(boolean visible) {
	}

	public boolean isScrollBarVisible() {
		return true;
	}

	public boolean isPrintingSupported() {
		return false;
	}

	public Printable getPrintable() {
		return null;
	}

	public void setVirtualSessionProperties(ResourceProfile profile) {
	}

	public List getActions() {
		return actions;
	}

	public void setAvailableActions() {
		int selectedCount = queue.getSelectedRowCount();
		// Cancel needs exactly one selected row, because CancelAction reads a single selection
		// path; Clear stays enabled regardless.
		cancel.setEnabled(selectedCount == 1);
	}

	public String getSessionTitle() {
		return "Transfers";
	}

	public boolean isConnected() {
		return true;
	}

	public void init(VirtualSessionManager virtualSessionManager) {
		this.sessionManager = virtualSessionManager;
		Border border = BorderFactory.createEmptyBorder(2, 2, 2, 2);
		// Other methods write to this label, so they depend on init having run first.
		statusText = new SwingStatusLabel("   ", 1.0);
		statusText.setBorder(border);
	}

	public VirtualSessionManager getVirtualSessionManager() {
		return sessionManager;
	}

	public void disconnect(boolean doDisconnect, Throwable exception) {
		statusText.setText("");
		setAvailableActions();
		((FilesWindow)getVirtualSessionManager()).removeVirtualSession(this);
	}

	public void addVirtualSessionListener(VirtualSessionListener listener) {
		// The listener list inherited from JComponent stores these by type, next to any other
		// listener kinds.
		listenerList.add(VirtualSessionListener.class, listener);
	}

	public void removeVirtualSessionListener(VirtualSessionListener listener) {
		listenerList.remove(VirtualSessionListener.class, listener);
	}

	public void connect(ProfileTransport transport) {
		statusText.setText("[Status text goes here]");
		fireConnected();
		fireTitleChanged(getSessionTitle());
		setAvailableActions();
	}

	public ProfileTransport getTransport() {
		return null;
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	private void fireTitleChanged(String newTitle) {
		VirtualSessionListener[] l = listenerList
				.getListeners(VirtualSessionListener.class);
		// Listeners are notified from the last registered to the first.
		for (int i = l.length - 1; i >= 0; i--) {
			l[i].titleChanged(this, newTitle);
		}
	}

	private void fireConnected() {
		VirtualSessionListener[] l = listenerList
				.getListeners(VirtualSessionListener.class);
		for (int i = l.length - 1; i >= 0; i--) {
			l[i].connected(this);
		}
	}

	public void registerAction(AppAction action) {
		// A duplicate action (by equals) is ignored, so registering twice leaves one entry.
		if (!actions.contains(action)) {
			actions.add(action);
		}
	}

	public void deregisterAction(AppAction action) {
		actions.remove(action);
	}

	public void registerActionMenu(ActionMenu actionMenu) {
		if (!actionMenus.contains(actionMenu)) {
			actionMenus.add(actionMenu);
		}
	}

	public void deregisterActionMenu(ActionMenu actionMenu) {
		actionMenus.remove(actionMenu);
	}

	public List getActionMenus() {
		return actionMenus;
	}

	public Icon getIcon() {
		return TRANSFERS_ICON;
	}

	public Collection<StatusElement> getStatusElements() {
		// The status bar gets just the one label created in init.
		return Arrays.asList(new StatusElement[] { statusText });
	}

	public void close() {
	}

	class CancelAction extends AbstractAppAction {
		private static final long serialVersionUID = 1L;

		CancelAction() {
			putValue(AbstractAppAction.NAME, "Cancel");
			putValue(AbstractAppAction.SMALL_ICON,
					loadIcon("process-stop", 16));
			putValue("ToolIcon", loadIcon("process-stop", 24));
			putValue(AbstractAppAction.SHORT_DESCRIPTION, "Cancel transfer");
			putValue(AbstractAppAction.LONG_DESCRIPTION,
					"Cancel the selected files");
			putValue(AbstractAppAction.MNEMONIC_KEY, new Integer('C'));

			putValue("HideToolbarText", Boolean.TRUE);
			putValue("OnMenuBar", Boolean.TRUE);
			putValue("OnToolBar", Boolean.TRUE);
			putValue("OnContextMenu", Boolean.TRUE);

			putValue("ToolBarGroup", new Integer(30));
			putValue("ToolBarWeight", new Integer(10));
			putValue("MenuName", "Transfers");
			putValue("MenuItemGroup", new Integer(20));
			putValue("MmenuItemWeight", new Integer(10));
			putValue("ContextMenuGroup", new Integer(20));
			putValue("ContextMenuWeight", new Integer(10));
		}

		public void actionPerformed(ActionEvent evt) {
			// Takes the last node on the tree's selection path as a QueueNode and cancels its op,
			// whether that op is a top-level transfer or a single file.
			QueueNode node = (QueueNode) queue.getTree().getSelectionPath()
					.getLastPathComponent();
			node.getOp().cancel();
		}
	}

	class ClearAction extends AbstractAppAction {
		private static final long serialVersionUID = 1L;

		ClearAction() {
			putValue(AbstractAppAction.NAME, "Clear");
			putValue(AbstractAppAction.SMALL_ICON, loadIcon("edit-clear", 16));
			putValue("ToolIcon", loadIcon("edit-clear", 24));
			putValue(AbstractAppAction.SHORT_DESCRIPTION, "Clear completed");
			putValue(AbstractAppAction.LONG_DESCRIPTION,
					"Clear all completed transfers");
			putValue(AbstractAppAction.MNEMONIC_KEY, new Integer('L'));

			putValue("HideToolbarText", Boolean.TRUE);
			putValue("OnMenuBar", Boolean.TRUE);
			putValue("OnToolBar", Boolean.TRUE);
			putValue("OnContextMenu", Boolean.TRUE);

			putValue("ToolBarGroup", new Integer(30));
			putValue("ToolBarWeight", new Integer(20));
			putValue("MenuName", "Transfers");
			putValue("MenuItemGroup", new Integer(20));
			putValue("MmenuItemWeight", new Integer(20));
			putValue("ContextMenuGroup", new Integer(20));
			putValue("ContextMenuWeight", new Integer(20));
		}

		public void actionPerformed(ActionEvent evt) {
			// Acts on the transfer service as a whole rather than on the selection.
			TransferServiceImpl.getInstance().clear();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		setAvailableActions();
	}

	public Collection<AppAction> getFullScreenActions() {
		return fullScreenActions;
	}

	public void registerKeyboardActions(Collection<AppAction> actions) {
	}

	public void reset() {
	}

	public ResourceProfile getProfile() {
		return this.profile;
	}

	/**
	 * The first call for a window builds a terminal with no profile; later calls reuse it and add
	 * it back to the window if its tab was closed.
	 */
	public static void checkOpen(final FilesWindow mgr) {
		TransfersVirtualTerminal tvt = transferTerminalsMap.get(mgr);
		if (tvt == null) {
			tvt = new TransfersVirtualTerminal(null);
			transferTerminalsMap.put(mgr, tvt);
		}
		if (!mgr.containsVirtualSession(tvt)) {
			mgr.addVirtualSession(tvt);
		}
	}

	public boolean canClose() {
		int activeTransfers = getTransferService().getTransfersOfStatus(
				null, Op.Status.running);
		// isConnected always returns true here, so only the count of running transfers decides
		// whether to prompt; with 2 running, Yes cancels all and returns true, and No returns
		// false.
		if (isConnected() && activeTransfers > 0) {
			String msg = "There are "
					+ activeTransfers
					+ " active file operations in progress!\n"
					+ "Do you want to cancel these operations and close the session?";
			if (JOptionPane.showConfirmDialog(this, msg,
					"Terminate Operations", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				getTransferService().cancelAll();
				return true;
			} else
				return false;
		} else
			return true;
	}

	private TransferService getTransferService() {
		return TransferServiceImpl.getInstance();
	}

	public MessagePanel getMessagePanel() {
		return messagePanel;
	}

	@Override
	public boolean allowPropertyChange() {
		return true;
	}

	@Override
	public Icon getLargeIcon() {
		return LARGE_TRANSFERS_ICON;
	}

	@Override
	public boolean isCloseAllowed() {
		return true;
	}

	public String prepareSave(ResourceProfile profile, String favouriteName) {
		return favouriteName;
	}	
}
