/*
 * Holds the file-browsing preference keys and builds the icon for a file. A pipe gets a generic
 * text icon and any other file gets an icon chosen by IconStore. A link also gets a half-size
 * symbolic-link emblem drawn at the bottom right.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.ui.IconStore;
import com.sshtools.ui.swing.OverlayIcon;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingConstants;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

public class Files {
	public static final String PREF_HIDDEN_FILES = "shift.hiddenFiles";
	public static final String PREF_CASE_SENSITIVE = "shift.caseSensitive";
	public static final String PREF_FOLDERS_FIRST = "shift.foldersFirst";
	public static final String PREF_USE_DIALOG_FOR_FILE_TRANSFERS = "shift.useDialogForFileTransfers";
	/**
	 * Link emblems cached by emblem size, which is half the icon size, so every 48 pixel icon
	 * reuses one 24 pixel emblem.
	 */
	private static final Map<Integer, Icon> overlayIcons = new HashMap<>();

	public static Icon getIconForFile(FileObject file, int size, FileTransferTransport transport) {
		try {
			// IconStore is only asked to inspect file contents when the transport's root uses the
			// local "file" scheme.
			var useMagic = transport.getRootFile().getName().getScheme().equals("file");

			if (transport.isPipe(file)) {
				return IconStore.getInstance().getIcon("text-x-generic", size);
			}

			Icon iconForFile = IconStore.getInstance().getIconForFile(file, size, useMagic);

			if (transport != null && transport.isLink(file)) {
				var emblem = overlayIcons.get(size / 2);
				if (emblem == null) {
					emblem = IconStore.getInstance().getIcon("emblem-symbolic-link", size / 2);
					overlayIcons.put(size / 2, emblem);
				}

				iconForFile = new OverlayIcon(emblem, iconForFile, SwingConstants.SOUTH_EAST);
			}

			return iconForFile;
		} catch (FileSystemException fse) {
			return IconStore.getInstance().getIcon("dialog-error", size);
		}
	}
}
