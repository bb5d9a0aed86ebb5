/*
 * Wraps a list of Commons VFS file objects as a clipboard and drag-and-drop Transferable, with a
 * flag marking whether the selection is a cut (move) or a copy. Every constructor funnels into the
 * two-argument one, which fills the list, then empties and re-creates a local cache directory
 * under the user's home. When a receiver asks for a URI list or a Java file list, entries with the
 * "file" scheme pass through by path. Entries with other schemes are materialised in that cache by
 * base name, so the receiver gets local paths. The string flavor yields newline-separated URIs.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.util.IOUtil;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.AllFileSelector;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileType;

public class VFSFileSelection extends ArrayList<FileObject> implements Transferable {

    private static final long serialVersionUID = 6853121107282610330L;
    private boolean cut;
    /**
     * MIME type text/uri-list delivered as a String; a static block builds it because this
     * DataFlavor constructor throws a checked ClassNotFoundException.
     */
    public static DataFlavor URI_LIST_FLAVOR;
	private static int tmpIdx = 0;
	/**
	 * Local directory, set in the constructor, that holds copies of non-local entries; both export
	 * branches of getTransferData use it.
	 */
	private File cache;
	
	static {
        try {
            URI_LIST_FLAVOR = new DataFlavor("text/uri-list;class=java.lang.String");
        } catch (ClassNotFoundException cnfe) {
            // Wrapping the exception in Error makes class initialisation fail rather than leave
            // the flavor null.
            throw new Error(cnfe);
        }
    }
	
	/**
	 * Default constructor.
	 */
	public VFSFileSelection() {
		this(false);
	}
	
	public VFSFileSelection(boolean cut) {
		this(null, cut);
	}

	public VFSFileSelection(FileObject[] selectedFiles) {
		this(selectedFiles, false);
	}
	
	public VFSFileSelection(FileObject[] selectedFiles, boolean cut) {
	    // A null array gives an empty selection; null elements inside the array are added as they
	    // are.
	    if (selectedFiles != null) {
	        for (FileObject f : selectedFiles) {
	            add(f);
	        }
	    }
	    System.out.println("New selection:");
	    this.cut = cut;
	    // Resolves to user.home/.cache/unitty/dnd.
	    this.cache = new File(new File(new File(new File(System.getProperty("user.home")), ".cache"), "unitty"), "dnd");
        // The shared cache is cleared before it is re-created, so a later exists check in
        // getTransferData does not reuse a file left by an earlier selection.
        IOUtil.recurseDeleteDirectory(cache);
        // If mkdirs fails, the directory could not be made and the constructor throws a
        // RuntimeException.
        if (!cache.exists()) {
            if(!cache.mkdirs()) {
                throw new RuntimeException("Could not create temporary directory.");
            }
        }
	}
	
	/**
	 * Is the file selection "cut" (i.e. to be moved to new location) or "copy"
	 * (i.e. to be copied to new location). 
	 * 
	 * @return cut
	 */
	public boolean isCut() {
	    return cut;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	public synchronized DataFlavor[] getTransferDataFlavors() {
		// The URI list comes first, then the Java file list, plain string, and the application's
		// own selection flavor.
		return new DataFlavor[] { URI_LIST_FLAVOR, DataFlavor.javaFileListFlavor, DataFlavor.stringFlavor,
				FilesPanel.FILE_SELECTION_FLAVOR };
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(FilesPanel.FILE_SELECTION_FLAVOR) || flavor.equals(DataFlavor.stringFlavor) || flavor.equals(DataFlavor.javaFileListFlavor)
		    || flavor.equals(URI_LIST_FLAVOR);
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		System.out.println("getTransferData(" + flavor + ")");
		if (flavor.equals(URI_LIST_FLAVOR)) {
		    
		    // text/uri-list
		    
		    StringWriter stringWriter = new StringWriter();
	        PrintWriter writer = new PrintWriter(stringWriter);
	        for (FileObject fileObject : this) {
	            String uri = null;
	            // Local files already have a usable file URI, so no copy is made.
	            if (fileObject.getName().getScheme().equals("file")) {
	                uri = fileObject.getName().getURI();
	            }
	            else {
	                // Cache entries are keyed by base name alone; if that name already exists in
	                // the cache, nothing is copied and the existing entry is used.
	                File uriFile = new File(cache, fileObject.getName().getBaseName());
    		        if(!uriFile.exists()) {
                        // A folder becomes an empty local directory; its contents are not copied
                        // here.
                        if (fileObject.getType().equals(FileType.FOLDER)) {
                            if(!uriFile.mkdir()) {
                                throw new IOException("Failed to create directory " + uriFile + ".");
                            }
                        }
                        else if(fileObject.getType().equals(FileType.FILE)) {
                            // Resolving the cache file through the source's own file system
                            // manager lets copyFrom move bytes across schemes.
                            FileObject local = fileObject.getFileSystem().getFileSystemManager().toFileObject(uriFile);
                            System.out.println("Copying " + fileObject + " top " + local);
    		                // AllFileSelector copies the source and everything beneath it; for a
    		                // single file that is just the file.
    		                local.copyFrom(fileObject, new AllFileSelector());
                            System.out.println("Copied " + fileObject + " top " + local);
                        }
    		        }
    		        // An entry that is neither folder nor file, such as an imaginary one, still
    		        // gets a URI pointing at the cache path, even though nothing was created
    		        // there.
    		        uri = uriFile.toURI().toASCIIString();
	            }
	            writer.println(uri);
	        }
	        System.out.println("Returning: " + stringWriter);
	        // println puts the platform line separator after each URI.
	        return stringWriter.toString();
		}
		else if (flavor.equals(FilesPanel.FILE_SELECTION_FLAVOR))
            return this;
		else if (flavor.equals(DataFlavor.stringFlavor))
		    return toString();
		else if (flavor.equals(DataFlavor.javaFileListFlavor)){
		    
		    // java.util.List<java.io.File>
		    
		    List<File> fileList = new ArrayList<File>();
		    // Mirrors the URI-list branch but yields File objects; local entries map to their path
		    // without a copy.
		    for (FileObject fileObject : this) {
		        File file = null;
		        if (fileObject.getName().getScheme().equals("file")) {
		            file = new File(fileObject.getName().getPath());
	            }
	            else {
    		        file = new File(cache, fileObject.getName().getBaseName());
    		        if(!file.exists()) {
                        if (fileObject.getType().equals(FileType.FOLDER)) {
                            if(!file.mkdir()) {
                                throw new IOException("Failed to create directory " + file + ".");
                            }     
                        }
                        else if(fileObject.getType().equals(FileType.FILE)) {
                            FileObject local = fileObject.getFileSystem().getFileSystemManager().toFileObject(file);
                            System.out.println("Copying " + fileObject + " top " + local);
    		                local.copyFrom(fileObject, new AllFileSelector());
                            System.out.println("Copied " + fileObject + " top " + local);
                        }
    		        }
	            }
		        System.out.println("Returning: " + file);
		        fileList.add(file);
		    }
		    return fileList;
		}
		// Any flavor not matched above throws.
		throw new UnsupportedFlavorException(flavor);
	}

	/* (non-Javadoc)
	 * @see java.util.AbstractCollection#toString()
	 */
	public String toString() {
		// Entries are joined with "\n" and no trailing newline; an entry whose URL cannot be
		// turned into a URI is skipped silently.
		StringBuffer buf = new StringBuffer("");
		for (FileObject file : this) {
			if (buf.length() > 0)
				buf.append("\n");
			try {
				buf.append(file.getURL().toURI().toString());
			}
			catch (Exception e) {
			}
		}
		return buf.toString();
	}
}
