/*
 * Options tab with a single checkbox bound to the "shift.useDialogForFileTransfers" preference.
 * reset loads the stored value, with true as the default when nothing is stored, and applyTab
 * writes the checkbox state back. Edits therefore persist only once applyTab is called. The tab
 * sits under the General category, always passes validation and does nothing when selected.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.ui.IconStore;
import com.sshtools.appframework.ui.OptionsTab;
import com.sshtools.appframework.ui.PreferencesStore;
import com.sshtools.ui.swing.UIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FileTransferOptionsTab extends JPanel implements OptionsTab {

	public static final Icon FILE_TRANSFER_ICON = IconStore.getInstance().getIcon("system-file-manager", 24);
	public static final Icon LARGE_FILE_TRANSFER_ICON = IconStore.getInstance().getIcon("system-file-manager", 32);
	
	private JCheckBox useDialogForFileTransfers;
	private Icon icon;
	private Icon largeIcon;
	
	public FileTransferOptionsTab() {

		JPanel s = new JPanel(new GridBagLayout());

		// Setup the layout constraints that all components will use
		GridBagConstraints gbc = new GridBagConstraints();
		// Both rows get a vertical weight of 1, so the empty label below the checkbox shares the
		// spare height.
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 2;
		UIUtil.jGridBagAdd(s, useDialogForFileTransfers = new JCheckBox(Messages.getString("FileTransferOptionsTab.UseDialogForFileTransfers")), gbc, GridBagConstraints.REMAINDER);
		// An empty filler label closes the grid after the checkbox.
		UIUtil.jGridBagAdd(s, new JLabel(), gbc, GridBagConstraints.REMAINDER);

		icon = FILE_TRANSFER_ICON;
		largeIcon = LARGE_FILE_TRANSFER_ICON;

		setLayout(new BorderLayout());
		add(s, BorderLayout.NORTH);
		setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		
		// Calling reset here makes a new tab show the stored preference at once.
		reset();
	}
	
	public void reset() {
		useDialogForFileTransfers.setSelected(PreferencesStore.getBoolean("shift.useDialogForFileTransfers", true));
	}

	public String getTabCategory() {
		return "General";
	}

	public Icon getTabIcon() {
		return icon;
	}

	public Icon getTabLargeIcon() {
		return largeIcon;
	}

	public String getTabTitle() {
		return Messages.getString("FileTransferOptionsTab.Title");
	}

	public String getTabToolTipText() {
		return Messages.getString("FileTransferOptionsTab.Tooltip");
	}

	public int getTabMnemonic() {
		return 'f';
	}

	public Component getTabComponent() {
		return this;
	}

	public boolean validateTab() {
		return true;
	}

	public void applyTab() {
		// This is the only place the preference is written.
		PreferencesStore.putBoolean("shift.useDialogForFileTransfers", useDialogForFileTransfers.isSelected());
	}
	
	public void tabSelected() {
	}
}
