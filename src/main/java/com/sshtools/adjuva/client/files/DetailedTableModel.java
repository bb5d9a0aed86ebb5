/*
 * Table model listing a directory's entries, with the name in column 0 and one column per
 * attribute of the transport given to init. load keeps a modifiable copy of the children in
 * unfiltered. Each change (load, add, remove or a new sort setting) calls resort, which sorts
 * unfiltered with SortingFileComparator and then calls refresh to rebuild files, the visible rows.
 * refresh drops "." and ".." and, unless they are shown, hidden entries. Row lookups always use
 * files, so row indices shift whenever refresh runs.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.ui.swing.SortCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * TableModel to display the detailed information about files in a directory
 */
public class DetailedTableModel extends AbstractTableModel 
									implements DirectoryListingTableModel {
	
	static final Log log = LogFactory.getLog(DetailedTableModel.class);

	/** Identifiers of the columns */
	public static final String FILENAME = "Name";
	public static final String SIZE = "Size";
	public static final String PERMISSIONS = "Rights";
	public static final String MODIFIED = "Modified";
	public static final String OWNER = "Owner";
	public static final String GROUP = "Group";
	
	private static final long serialVersionUID = 1L;

	/** List of FileObjects to show */
	private List<FileObject> files;
	
	/** List of FileObjects, unfiltered and unsorted */
	private List<FileObject> unfiltered;
	
	/** The directory we're browsing */
	private FileObject currentDirectory;
	
	/** Sort criteria */
	private SortCriteria sortCriteria = new SortCriteria();
	
	/** Should show hidden files */
	private boolean showHiddenFiles = false;
		
	/**
	 * Stays null until init; getColumnCount returns 0 until then.
	 */
	private FileTransferTransport transport;
	
	public void init(FileTransferTransport transport) {
		this.transport = transport;
		// The structure event is needed because the column count depends on the transport.
		fireTableStructureChanged();
	}
	
	@Override
	public void load(FileObject currentDirectory, FileObject[] children) {
		/* Keep a modifiable copy of the children; refresh() filters it
		 * for display */
		unfiltered = null;
		if (children != null) {
			unfiltered = new ArrayList<FileObject>(Arrays.asList(children));
		}
		this.currentDirectory = currentDirectory;
		resort();
	}
	
	@Override
	public FileObject getCurrentDirectory() {
		return currentDirectory;
	}
	
	@Override
	public void remove(FileObject file) {
		// The file is taken from the unfiltered list, so it stays gone even if hidden files are
		// shown later.
		unfiltered.remove(file);
		resort();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return files == null ? 0 : files.size();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		/* The file name column plus one column per transport attribute */
		return transport == null ? 0 : transport.getAttributeCount() + 1;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int col) {
		// Table columns map to transport attributes shifted by one, e.g. column 3 shows attribute
		// 2.
		return col == 0 ? FILENAME : transport.getAttributeName(col - 1);
	}
	
	public int[] getDefaultAttributeColumnWidths() {
		int[] defaultAttributeColumnWidths = transport.getDefaultAttributeColumnWidths();
		int[] arr = new int[1 + defaultAttributeColumnWidths.length];
		// The transport's widths move one slot right to leave room for the name column, e.g. {80,
		// 60} becomes {120, 80, 60}.
		System.arraycopy(defaultAttributeColumnWidths, 0, arr, 1, defaultAttributeColumnWidths.length);
		arr[0] = 120;
		return arr;
	}
	
	public FileObject getFileAt(int rowIndex) {
		return files.get(rowIndex);
	}

	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) {
		
		FileObject file = files.get(row);
		
		if (col == 0) {
			// Column 0 holds the FileObject itself, leaving it to the renderer how the name is
			// drawn.
			return file;
		}
		
		return transport.getAttributeValue(file, col - 1);
	}
	
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int col) {
		return col==0;
	}
	
	public void sort(SortCriteria criteria) {
		// Only this entry point checks the thread; the other paths that call resort do not.
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException("Should be called from the event dispatch thread");
		}
		sortCriteria = criteria;
		resort();
	}
	
	@Override
	public void resort() {
		if (unfiltered!=null) {
			// Sorting the unfiltered list keeps the order when refresh filters again, for instance
			// after hidden files are toggled.
			Collections.sort(unfiltered, new SortingFileComparator(sortCriteria, transport));
		}
		refresh();
	}
	
	public void setShowHiddenFiles(boolean hidden) {
		// Hidden files are only filtered again here, with no new sort, because unfiltered is
		// already in order.
		if(hidden != showHiddenFiles) {
			showHiddenFiles = hidden;
			refresh();
		}
	}
	
	public boolean isShowHiddenFiles() {
		return showHiddenFiles;
	}
	
	/**
	 * Get the sort criteria being used to display the files
	 * 
	 * @return sort criteria
	 */
	public SortCriteria getSortCriteria() {
		return sortCriteria;
	}
	
	public void add(FileObject newFile) {
		unfiltered.add(newFile);
		resort();
	}
	
	public void setFoldersFirst(boolean selected) {
		if (selected!=sortCriteria.isFoldersFirst()) {
			// The criteria object is changed in place, so the value returned by getSortCriteria
			// changes too.
			sortCriteria.setFoldersFirst(selected);
			resort();
			}
	}

	public void setCaseSensitive(boolean selected) {
		if (selected!=sortCriteria.isCaseSensitive()) {
			sortCriteria.setCaseSensitive(selected);
			resort();
			}
		
	}
	
	public int indexOf(FileObject file) {
		// Gives -1 for a file that is filtered out of the rows.
		return files.indexOf(file);
	}
	
	private void refresh() {
		files = new ArrayList<FileObject>();
		if (unfiltered!=null) {
			Iterator<FileObject> i = unfiltered.iterator();
			while(i.hasNext()) {
				FileObject obj = i.next();
				String baseName = obj.getName().getBaseName();
				try {
					if(!baseName.equals(".") 
							&& !baseName.equals("..")
							&& (showHiddenFiles || (!showHiddenFiles && !obj.isHidden()))) {
						files.add(obj);
					}
				}
				catch(FileSystemException fse) {
					// An entry whose hidden flag cannot be read is logged and left out of the
					// rows.
					log.error("Failed to refresh.", fse);
				}
			}
		}	
		fireTableDataChanged();
	}
}
