/*
 * Shows progress for a transfer service's operations in a non-modal window: one bar for the
 * top-level operation and one for the file currently moving. The transfer service calls the
 * listener methods, each of which reaches the UI through maybeInvokeLater and then updateOp.
 * Operations with no parent drive the overall bar, and child operations drive the file bar and
 * refresh the overall bar from their parent. The shared field active holds the running top-level
 * operation from opStarted until opComplete. It decides whether Cancel is enabled and whether the
 * close box hides the window or only beeps. checkOpen keeps at most one dialog per component in a
 * static map.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.actions.AbstractAppAction;
import com.sshtools.appframework.ui.IconStore;
import com.sshtools.ui.swing.UIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.vfs2.FileObject;

public class TransfersDialog extends JDialog implements ListSelectionListener,
		TransferListener {

	// Statics

	private static final long serialVersionUID = 1L;
	public final static Icon TRANSFERS_ICON = IconStore.getInstance()
			.getIcon("save", 16);
	/**
	 * One dialog per component. An entry is removed only when its dialog is closed while no
	 * transfer is active.
	 */
	private static Map<Component, TransfersDialog> transferDialogsMap = new HashMap<Component, TransfersDialog>();

	// Private instance variables

	private CancelAction cancel;
	/**
	 * One constraints object is reused for every add, so its insets, fill and anchor must be set
	 * before each add call that depends on them.
	 */
	private GridBagConstraints gbc;
	private TransferProgressComponent overallProgress;
	private JLabel topLabel;
	private JLabel middleLabel;
	private TransferProgressComponent fileProgress;
	/**
	 * The top-level operation in progress, or null when idle; only a parent-less op is ever stored
	 * here.
	 */
	private Op active;

	public TransfersDialog(Component component) {
		// The window ancestor is cast to Frame, so the component must sit inside a Frame window,
		// or the cast throws ClassCastException.
		super((Frame) SwingUtilities.getWindowAncestor(component),
				"File Transfer", false);

		final JComponent contentPane = (JComponent) getContentPane();
		contentPane.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.BOTH;

		// Labels get 6 pixel side margins, and progress bars are indented 24 pixels under their
		// label.
		final Insets labelInsets = new Insets(0, 6, 6, 6);
		final Insets progressInsets = new Insets(0, 24, 6, 24);

		gbc.insets = labelInsets;
		topLabel = new JLabel("Idle");
		UIUtil.jGridBagAdd(contentPane, topLabel, gbc, GridBagConstraints.NONE);
		overallProgress = new TransferProgressComponent();
		gbc.insets = progressInsets;
		UIUtil.jGridBagAdd(contentPane, overallProgress, gbc,
				GridBagConstraints.NONE);
		
		gbc.insets = labelInsets;
		middleLabel = new JLabel(" ");
		UIUtil.jGridBagAdd(contentPane, middleLabel, gbc, GridBagConstraints.NONE);
		fileProgress = new TransferProgressComponent();
		gbc.insets = progressInsets;
		UIUtil.jGridBagAdd(contentPane, fileProgress, gbc, GridBagConstraints.NONE);

		// The dialog stays registered for callbacks even while hidden; only the close handler
		// added in checkOpen removes it.
		TransferServiceImpl.getInstance().addListener(this);

		cancel = new CancelAction();

		// The Cancel button sits at the right edge at its natural size instead of filling the row.
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(4, 0, 0, 6);
		UIUtil.jGridBagAdd(contentPane, new JButton(cancel), gbc,
				GridBagConstraints.NONE);

		// Closing is left to the window listener below, so a dialog with a running transfer cannot
		// be dismissed.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setAvailableActions();
		pack();
		setVisible(true);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				// While a transfer runs, a close request only beeps and the window stays open.
				if (active != null) {
					Toolkit.getDefaultToolkit().beep();
				} else {
					setVisible(false);
				}
			}
		});
	}

	public boolean isActive() {
		return active != null;
	}

	public void setAvailableActions() {
		// Cancel is usable only while a top-level operation is running.
		cancel.setEnabled(active != null);
	}

	public void valueChanged(ListSelectionEvent e) {
		setAvailableActions();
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

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Re-checked here because opComplete may have cleared active after the button was
			// enabled.
			if (active != null) {
				active.cancel();
			}
		}
	}

	/**
	 * Creates this window's dialog on first use, or shows it again if it was hidden. The extra
	 * listener unregisters an idle dialog from the transfer service on close, disposes it and drops
	 * it from the map, so the next call builds a fresh one.
	 */
	public static void checkOpen(final Component component) {
		TransfersDialog dialog = transferDialogsMap.get(component);
		if (dialog == null) {
			dialog = new TransfersDialog(component);
			final TransfersDialog finalDialog = dialog;
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent evt) {
					// While a transfer is active the dialog stays registered and in the map, so a
					// later checkOpen shows the same instance and its progress again.
					if (!finalDialog.isActive()) {
						TransferServiceImpl.getInstance().removeListener(finalDialog);
						finalDialog.dispose();
						transferDialogsMap.remove(component);
					}
				}
			});
			transferDialogsMap.put(component, dialog);
		} else {
			// The hidden dialog kept receiving callbacks, so it reappears with current progress.
			dialog.setVisible(true);
		}
	}

	public boolean canClose() {
		// With 3 running transfers the prompt reads "There are 3 active file operations..."; Yes
		// cancels all of them and returns true, and No returns false. With none running it returns
		// true without asking.
		int activeTransfers = getTransferService().getTransfersOfStatus(
				null, Op.Status.running);
		if (activeTransfers > 0) {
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

	public void opAdded(Op op) {
		updateOp(op);
	}

	/**
	 * For a child op C of root R, the file bar shows C and the overall bar is refreshed from R, so
	 * the total moves while a file progresses.
	 */
	private void updateOp(Op op) {
		if (op.getParent() == null) {
			System.out.println("progress of overall " + op);
			overallProgress.setProgress(TransferServiceImpl
					.createProgressForOp(op));
		}
		else {
			fileProgress.setProgress(TransferServiceImpl
					.createProgressForOp(op));
			overallProgress.setProgress(TransferServiceImpl
					.createProgressForOp(op.getParent()));
		}
	}

	public void opComplete(final Op op) {
		// Callbacks may come from a transfer thread; the Swing work is moved to the event dispatch
		// thread.
		maybeInvokeLater(new Runnable() {
			public void run() {
				updateOp(op);
				if (op.getParent() == null) {
					// Clearing active disables Cancel and lets the close box hide the window
					// again.
					active = null;
					topLabel.setText("All transfers complete");
				}
				else {
					middleLabel.setText("File complete");
				}
				setAvailableActions();
			}
		});
	}

	public void opInitialising(final Op op) {
		maybeInvokeLater(new Runnable() {
			public void run() {
				updateOp(op);
				if (op.getParent() == null) {
					topLabel.setText("Gathering file data");
				}
				else {
					middleLabel.setText("Initialising file transfer");
				}
			}
		});
	}

	public void opProgressed(final Op op) {
		maybeInvokeLater(new Runnable() {
			public void run() {
				updateOp(op);
			}
		});
	}

	public void opRemoved(final Op op) {
		maybeInvokeLater(new Runnable() {
			public void run() {
				updateOp(op);
			}
		});
	}

	public void opStarted(final Op op) {
		maybeInvokeLater(new Runnable() {
			public void run() {
				updateOp(op);
				if (op.getParent() == null) {
					topLabel.setText("Started");
					active = op;
					setAvailableActions();
					overallProgress.started();
				}
				else {
					// A copy of the parent's children gives the op's position: the third of five
					// children reads "Transferring 3 of 5".
					List<Op> siblings = new ArrayList<Op>(op.getParent().getChildren());
					int index = siblings.indexOf(op);
					topLabel.setText("Transferring " + (index + 1) + " of " + siblings.size());
					String target = op.getTarget().toString();
					// Only the part after the last slash is shown: "dir/a.txt" gives "a.txt", and
					// a target without a slash is shown whole.
					int separator = target.lastIndexOf('/');
					middleLabel.setText((separator == -1 ? target : target.substring(separator + 1)));
					fileProgress.started();
				}
			}
		});
	}

	public FileObject canReplace(Op op, FileObject newFile,
			FileObject existingFile) {
		return null;
	}

	/**
	 * On the event dispatch thread the work runs at once and in call order; from any other thread
	 * it is queued for that thread.
	 */
	void maybeInvokeLater(Runnable r) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(r);
		} else {
			r.run();
		}
	}

	/**
	 * A progress bar with a fixed size, a background two steps brighter than the panel and a
	 * border one step darker than that background. It starts from whatever progress
	 * createProgressForOp builds for a null op.
	 */
	class TransferProgressComponent extends ProgressCellRenderer {
		private Progress progress;

		public TransferProgressComponent() {
			Color brighter = UIManager.getColor("Panel.background").brighter()
					.brighter();
			setBackground(brighter);
			setBorder(BorderFactory.createLineBorder(brighter.darker()));
			setProgress(TransferServiceImpl.createProgressForOp(null));
		}

		@Override
		public Dimension getMinimumSize() {
			// The preferred size returns this too, so each bar asks for exactly 200 by 20 pixels.
			return new Dimension(200, 20);
		}

		@Override
		public Dimension getPreferredSize() {
			return getMinimumSize();
		}
	}
}
