/*
 * Shows the current directory either as a row of folder buttons with left and right scroll arrows
 * or, when toggled, as an editable path text field. setDirectory rebuilds the row from the top
 * ancestor down to the directory, adds deeper folders remembered in back history, and scrolls the
 * shared AddressPanelLayout so the directory's button is in view. Clicking a folder button sets
 * that folder on the text field and re-fires an ActionEvent to registered listeners. Confirming
 * the text field re-fires an ActionEvent the same way.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.ui.IconStore;
import com.sshtools.appframework.ui.PreferencesStore;
import com.sshtools.ui.swing.ActionButton;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.EmptyIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

import plugspud.ArrowIcon;

public class AddressPanel extends JPanel {
	private FileNameTextField addressDropdown;
	private JPanel toolBarPanel;
	private FileObject home;
	private FileObject cwd;
	private FileObject root;
	private History history;
	private int iconSize;
	private AddressPanelLayout layout;
	private ActionButton leftButton;
	private ActionButton rightButton;

	public AddressPanel(History history) {
		super(new BorderLayout(0, 0));
		setOpaque(false);

		this.history = history;

		addressDropdown = new FileNameTextField();
		addressDropdown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				fireActionPerformed(arg0);
			}
		});
		toolBarPanel = new JPanel(layout = new AddressPanelLayout());
		toolBarPanel.setOpaque(false);
		toolBarPanel.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				setButtonVisibility();
			}

		});
		add(toolBarPanel, BorderLayout.CENTER);
		add(leftButton = new ActionButton(new LeftAction(), false),
				BorderLayout.WEST);
		add(rightButton = new ActionButton(new RightAction(), false),
				BorderLayout.EAST);
	}

	public void setTransport(FileTransferTransport transport) {
		addressDropdown.setTransport(transport);
	}

	public FileObject getHome() {
		return home;
	}

	public void setHome(FileObject home) {
		this.home = home;
		maybeSetFirst();
		rebuildBar();
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	public FileObject getDirectory() {
		return addressDropdown.getSelectedFile();
	}

	public void setEditable(boolean editable) {
		addressDropdown.setEditable(editable);
	}

	@Override
	public Dimension getMinimumSize() {
		if (isTextEntryVisible()) {
			return new Dimension(160, super.getMinimumSize().height);
		} else {
			// Width adds each ActionButton child plus a gap, then only the last non-ActionButton
			// child seen, then drops one trailing gap. Height is the largest minimum height among
			// them.
			int w = 0;
			int gap = layout.getGap();
			int h = 0;
			Component l = null;
			for (int i = 0; i < toolBarPanel.getComponentCount(); i++) {
				Component c = toolBarPanel.getComponent(i);
				if (c instanceof ActionButton) {
					w += c.getPreferredSize().width + gap;
					h = Math.max(c.getMinimumSize().height, h);
				} else {
					l = c;
				}
			}
			if (l != null) {
				w += l.getPreferredSize().width;
				h = Math.max(l.getMinimumSize().height, h);
			}
			if (w > 0) {
				w -= gap;
			}
			return new Dimension(w, h);
		}
	}

	public void setDirectory(FileObject cwd) {
		this.cwd = cwd;
		findRoot();
		addressDropdown.setFileSystem(cwd.getFileSystem());
		addressDropdown.setText(cwd.getName().getPath());
		addressDropdown.setCaretPosition(addressDropdown.getDocument()
				.getLength());
		// This is the index of the directory's own button, meaning the first path entry that is
		// not one of its ancestors.
		int idx = getFirst(getPaths(), cwd);
		maybeSetFirst();
		rebuildBar();
		// If the button lies at or before the first shown one, scroll back to it. Otherwise step
		// right once for each position it sits beyond the last visible button.
		if (idx <= layout.getFirst()) {
			layout.setFirst(idx);
		} else {
			// Needs to scroll right
			int lastVis = layout.getLastVisibleIndex(toolBarPanel);
			for (int i = 0; i < Math.max(0, idx - lastVis); i++) {
				layout.right();
			}
		}
	}

	private void findRoot() {
		// Walks parents to the top, and root is updated only when cwd has a parent. A
		// FileSystemException stops the walk and keeps the highest ancestor reached so far.
		FileObject root = cwd;
		try {
			while (true) {
				root = root.getParent();
				if (root == null)
					break;
				this.root = root;
			}
		} catch (FileSystemException fse) {
		}
	}

	private void maybeSetFirst() {
		// The scroll start is set only while it is still -1, so later calls leave the current
		// scroll position alone.
		if (home != null && layout.getFirst() == -1) {
			layout.setFirst(getFirst(getPaths()));
		}
	}

	private void rebuildBar() {
		// iconSize must be set before the FolderActions below are built, because their
		// constructors read it.
		iconSize = PreferencesStore.getBoolean("apps.toolBar.smallIcons", //$NON-NLS-1$
				false) ? 16 : 24;

		toolBarPanel.invalidate();

		toolBarPanel.removeAll();

		List<FileObject> path = getPaths();

		ButtonGroup pathGroup = new ButtonGroup();
		int idx = 0;
		for (FileObject fob : path) {
			JButton button = new JButton(new FolderAction(fob));
			// A folder name is shown as typed, even one starting with <html>.
			button.putClientProperty("html.disable", Boolean.TRUE);
			pathGroup.add(button);
			if (fob.equals(cwd)) {
				pathGroup.setSelected(button.getModel(), true);
			}
			// The constraint is the path index as a string, and the layout shows a button only
			// when that index is at least its first.
			toolBarPanel.add(button, String.valueOf(idx++));
		}

		setButtonVisibility();

		toolBarPanel.validate();
		toolBarPanel.repaint();
	}

	protected int getFirst(List<FileObject> path) {
		return getFirst(path, home);
	}

	protected int getFirst(List<FileObject> path, FileObject file) {
		int first = -1;
		// Returns -1 when every entry is an ancestor of file.
		for (int i = 0; first == -1 && i < path.size(); i++) {
			FileObject f = path.get(i);
			// First entry that is not an ancestor of the given file
			if (!file.getName().isAncestor(f.getName())) {
				first = i;
			}
		}
		return first;
	}

	protected List<FileObject> getPaths() {
		List<FileObject> path = new ArrayList<FileObject>();

		// Go up from the cwd, adding items to the head
		FileObject f = cwd;
		try {
			while (f != null) {
				path.add(0, f);
				f = f.getParent();
			}
		} catch (FileSystemException fse) {
			fse.printStackTrace();
		}

		// Any history items added to the path. The goal of this is to be able
		// to navigate ...
		for (FileObject h : history.backHistory()) {
			// An entry qualifies only if it lies below the current last path element, so after one
			// insertion later entries must lie under that deeper folder.
			if (path.size() > 0
					&& path.get(path.size() - 1).getName()
							.isDescendent(h.getName()) && !path.contains(h)) {
				// ... to a sub-directory of the current cwd
				int at = path.size();
				// For example, cwd /a with back history /a/b/c gives [/, /a, /a/b, /a/b/c]. Each
				// parent is inserted at the same position, so parents end up before children, and
				// the chain stops at the first parent already present.
				f = h;
				while (f != null) {
					path.add(at, f);
					try {
						f = f.getParent();
						if (path.contains(f)) {
							f = null;
						}
					} catch (FileSystemException e) {
						f = null;
					}
				}
			}
		}
		return path;
	}

	public void toggleEntry() {
		boolean onAddress = isTextEntryVisible();
		invalidate();
		removeAll();
		if (onAddress) {
			add(toolBarPanel, BorderLayout.CENTER);
			add(leftButton, BorderLayout.WEST);
			add(rightButton, BorderLayout.EAST);
		} else {
			add(addressDropdown, BorderLayout.CENTER);
		}
		validate();
		repaint();
	}

	public void setTextEntryVisible(boolean textEntryVisible) {
		if (isTextEntryVisible() != textEntryVisible) {
			toggleEntry();
		}
	}

	public boolean isTextEntryVisible() {
		// Child 0 is the text field only while text entry is on; the constructor guarantees at
		// least one child.
		return getComponent(0).equals(addressDropdown);
	}

	private void fireActionPerformed(ActionEvent arg0) {
		Object[] l = listenerList.getListeners(ActionListener.class);
		// Listeners get a new event with the original source and id but an empty command, and are
		// called newest first.
		ActionEvent e = new ActionEvent(arg0.getSource(), arg0.getID(), ""); //$NON-NLS-1$
		for (int i = l.length - 1; i >= 0; i--) {
			((ActionListener) l[i]).actionPerformed(e);
		}
	}

	class LeftAction extends AppAction {
		/**
		 * Set on the first click and never cleared, so the jump to the start happens at most once
		 * per panel.
		 */
		private boolean firstClick;

		public LeftAction() {
			super("Left"); //$NON-NLS-1$
			putValue("HideToolbarText", false); //$NON-NLS-1$
			putValue(AppAction.SMALL_ICON, new ArrowIcon(SwingConstants.WEST));
		}

		public void actionPerformed(ActionEvent evt) {
			toolBarPanel.invalidate();
			// When home is set and is not the top ancestor, the first click jumps straight to
			// index 0 instead of stepping back one place.
			if (home != null && !home.equals(root) && !firstClick) {
				// Shortcut to beginning
				firstClick = true;
				layout.setFirst(0);
			} else {
				layout.left();
			}
			setButtonVisibility();
			toolBarPanel.validate();
			toolBarPanel.repaint();
		}
	}

	class RightAction extends AppAction {
		public RightAction() {
			super("Right"); //$NON-NLS-1$
			putValue("HideToolbarText", false); //$NON-NLS-1$
			putValue(AppAction.SMALL_ICON, new ArrowIcon(SwingConstants.EAST));
		}

		public void actionPerformed(ActionEvent evt) {
			toolBarPanel.invalidate();
			layout.right();
			setButtonVisibility();
			toolBarPanel.validate();
			toolBarPanel.repaint();
		}
	}

	private void setButtonVisibility() {
		// The left arrow shows once the row is scrolled past index 0. The right arrow shows while
		// the remaining buttons overflow the row.
		leftButton.setVisible(layout.getFirst() > 0);
		rightButton.setVisible(layout.willOverflow(toolBarPanel));
	}

	class FolderAction extends AppAction {
		private FileObject fob;

		public FolderAction(FileObject fob) {
			super(fob.getName().getBaseName());
			this.fob = fob;
			putValue("HideToolbarText", true); //$NON-NLS-1$
			// Home gets a home icon and a top-level folder gets a disk icon. Other folders get a
			// 1-pixel-wide blank icon that still has the row's icon height.
			if (fob.equals(home)) {
				putValue(AppAction.SMALL_ICON,
						IconStore.getInstance().getIcon("user-home", iconSize)); //$NON-NLS-1$
			} else if (fob.getName().getParent() == null) {
				putValue(
						AppAction.SMALL_ICON,
						IconStore.getInstance()
								.getIcon("drive-harddisk", iconSize)); //$NON-NLS-1$
			} else {
				putValue(AppAction.SMALL_ICON, new EmptyIcon(1, iconSize));
			}
		}

		public void actionPerformed(ActionEvent evt) {
			// The chosen folder is set on the text field before listeners are notified.
			addressDropdown.setFile(fob);
			fireActionPerformed(evt);
		}
	}
}
