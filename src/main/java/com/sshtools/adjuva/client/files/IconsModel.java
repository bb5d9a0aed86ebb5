/*
 * List and table model for a directory listing, made of two lists. unfiltered holds every child
 * passed to load, sorted with a SortingFileComparator built from the current SortCriteria and
 * transport. files is the visible view that refresh rebuilds from it, dropping "." and ".." and,
 * unless shown, hidden files. Every change (load, add, remove, sort and option setters) goes
 * through resort or refresh, which end by firing a contents-changed event. Row indexes always
 * refer to the filtered list.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.ui.swing.SortCriteria;
import com.sshtools.ui.swing.list.MutableListModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * A list model with support for sorting with a {@link SortCriteria}.
 */
public class IconsModel extends AbstractListModel implements
		DirectoryListingTableModel, MutableListModel {

	static final Log LOG = LogFactory.getLog(IconsModel.class);

	public final static String FILENAME = "Name";
	public final static String SIZE = "Size";
	public final static String PERMISSIONS = "Rights";
	public final static String MODIFIED = "Modified";
	public final static String OWNER = "Owner";
	public final static String GROUP = "Group";

	private static final long serialVersionUID = 1L;
	/**
	 * Filtered view that every row index refers to; it is null until the first refresh, and
	 * getRowCount treats that as 0.
	 */
	private List<FileObject> files;
	/**
	 * Full sorted listing as loaded; it is null before load or after load with null children.
	 */
	private List<FileObject> unfiltered;
	private FileObject currentDirectory;
	private SortCriteria sortCriteria;
	private boolean showHiddenFiles;
	private FileTransferTransport transport;

	public IconsModel() {
		super();
		sortCriteria = new SortCriteria();
		showHiddenFiles = false;
	}

	public void init(FileTransferTransport transport) {
		this.transport = transport;
		// Tells listeners the content may have changed, because the comparator used by later sorts
		// depends on the transport.
		fireContentsChanged(this, 0, getRowCount());
	}

	public Collection<FileObject> getFiles() {
		return files;
	}

	public void load(FileObject currentDirectory, FileObject[] children) {
		unfiltered = null;
		// Null children leave the listing empty; the array is copied into a new list, so later
		// adds and removes do not write through to the caller's array.
		if (children != null) {
			unfiltered = new ArrayList<FileObject>(Arrays.asList(children));
		}
		this.currentDirectory = currentDirectory;
		resort();
	}

	public FileObject getCurrentDirectory() {
		return currentDirectory;
	}

	public void remove(FileObject file) {
		// Needs an earlier load with non-null children; otherwise unfiltered is null and this
		// throws NullPointerException. add has the same precondition.
		unfiltered.remove(file);
		resort();
	}

	public int getRowCount() {
		return files == null ? 0 : files.size();
	}

	public FileObject getFileAt(int rowIndex) {
		return files.get(rowIndex);
	}

	public boolean isCellEditable(int row, int col) {
		// In the table view only the first column, the file name, can be edited.
		return col == 0;
	}

	public void sort(SortCriteria sortCriteria) {
		// Sorting replaces the criteria and fires events, so it is restricted to the Swing event
		// thread.
		if (!SwingUtilities.isEventDispatchThread())
			throw new IllegalStateException(
					"Should be called from the event dispatch thread");
		this.sortCriteria = sortCriteria;
		resort();
	}

	public void resort() {
		// Sorts the full list, then filters it, so files comes out in sorted order without being
		// sorted separately.
		if (unfiltered != null)
			Collections.sort(unfiltered, new SortingFileComparator(
					sortCriteria, transport));
		refresh();
	}

	public void setShowHiddenFiles(boolean hidden) {
		if (hidden != showHiddenFiles) {
			// refresh is enough here because hiding files changes only the filter, not the order;
			// a repeated call with the same value does nothing.
			showHiddenFiles = hidden;
			refresh();
		}
	}

	public boolean isShowHiddenFiles() {
		return showHiddenFiles;
	}

	public SortCriteria getSortCriteria() {
		return sortCriteria;
	}

	public void add(FileObject newFile) {
		unfiltered.add(newFile);
		resort();
	}

	public void setFoldersFirst(boolean selected) {
		// Changing these options alters the comparator, so a full resort is needed; the same value
		// is a no-op.
		if (selected != sortCriteria.isFoldersFirst()) {
			sortCriteria.setFoldersFirst(selected);
			resort();
		}
	}

	public void setCaseSensitive(boolean selected) {
		if (selected != sortCriteria.isCaseSensitive()) {
			sortCriteria.setCaseSensitive(selected);
			resort();
		}
	}

	public int indexOf(FileObject file) {
		return files.indexOf(file);
	}

	private void refresh() {
		files = new ArrayList<FileObject>();
		if (unfiltered != null) {
			for (Iterator<FileObject> i = unfiltered.iterator(); i.hasNext();) {
				FileObject obj = i.next();
				String baseName = obj.getName().getBaseName();
				try {
					// The "!showHiddenFiles &&" part is always true when reached, so the test
					// reduces to: keep the entry if hidden files are shown or the entry is not
					// hidden.
					if (!baseName.equals(".")
							&& !baseName.equals("..")
							&& (showHiddenFiles || (!showHiddenFiles && !obj
									.isHidden())))
						files.add(obj);
				} catch (FileSystemException fse) {
					// An entry whose hidden check fails is logged and left out of the view rather
					// than stopping the refresh.
					FilesIconsView.LOG.error("Failed to refresh.", fse);
				}
			}
		}
		fireContentsChanged(this, 0, getRowCount());
	}

	public int getSize() {
		return getRowCount();
	}

	public FileObject getElementAt(int index) {
		return getFileAt(index);
	}

	public boolean isCellEditable(int index) {
		try {
			// In the list view an entry can be edited only if the file is writeable; if that check
			// throws, it is treated as not editable.
			return getElementAt(index).isWriteable();
		} catch (FileSystemException e) {
		}
		return false;
	}

	public void setValueAt(Object value, int index) {
	}

}
