/*
 * Shows one directory of a file transfer transport as commons-vfs FileObjects in a swappable view.
 * It queues uploads, downloads, clipboard pastes and drag-and-drop drops as operations on the
 * transfer service. init (or setViewType) must create the view before connect, which stores the
 * transport, binds the view to a listing model and loads the first directory. Directory loads
 * always go through loadDir on a non-EDT thread, which fetches children and then hands them to the
 * model on the EDT. Incoming selections are split into files and folders. Folders lead to a
 * synchronize, recursive or flat copy choice; plain files become a flat CopyToDir into the current
 * directory.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.api.ui.ActionMenu;
import com.sshtools.appframework.ui.IconStore;
import com.sshtools.appframework.ui.XFileSelector;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.OptionDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.AllFileSelector;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.cache.OnCallRefreshFileObject;

/**
 * Listens for path selections through itemStateChanged and is registered as owner of the
 * selections that copyToClipboard puts on the system clipboard.
 */
public class FilesPanel extends JPanel implements ItemListener, ClipboardOwner {

	private static final long serialVersionUID = 1L;

	/**
	 * Set once by the static block below: Downloads and Documents under user.home when they exist
	 * as folders, otherwise the relative working directory ".". For example, a home with no
	 * Documents folder gives DEFAULT_UPLOAD = ".".
	 */
	static File DEFAULT_UPLOAD = null;
	static File DEFAULT_DOWNLOAD = null;
	static {
		try {
			// With no user.home property the probe starts from "/".
			File f = new File(System.getProperty("user.home", "/"));
			File d = new File(f, "Downloads");
			if (d.exists() && d.isDirectory()) {
				DEFAULT_DOWNLOAD = d;
			}
			d = new File(f, "Documents");
			if (d.exists() && d.isDirectory()) {
				DEFAULT_UPLOAD = d; 
			}
		} catch (Exception e) {
		}
		if (DEFAULT_UPLOAD == null) {
			DEFAULT_UPLOAD = new File(".");
		}
		if (DEFAULT_DOWNLOAD == null) {
			DEFAULT_DOWNLOAD = new File(".");
		}
	}


	static final Log log = LogFactory.getLog(FilesPanel.class);

	/**
	 * A JVM-local object reference flavor, so paste receives the VFSFileSelection object itself;
	 * it is only available when the copy happened inside this JVM.
	 */
	public static DataFlavor FILE_SELECTION_FLAVOR = new DataFlavor(
	"application/x-java-jvm-local-objectref", "FileSelection");

	private JScrollPane scrollPane = new JScrollPane();
	private DirectoryListingTableModel model;
	private JLabel address = new JLabel("Address");
	/**
	 * An empty string means no remembered folder; upload and download check for both null and
	 * empty before using these.
	 */
	private String lastDownloadPath = new String();
	private String lastUploadPath = new String();
	/**
	 * True only while updateAddress runs, so itemStateChanged ignores SELECTED events fired by the
	 * address refresh itself.
	 */
	private boolean isUpdating = false;
	private FileTransferTransport transport;
	private AbstractDragAndDropListener dndListener;
	private FileView fileView;
	/**
	 * init builds the first view from this value; setViewType replaces it.
	 */
	private FileView.ViewType viewType = FileView.ViewType.detailed;

	public FilesPanel() {
		super(new BorderLayout());
	}

	/**
	 * The order matters: the transport is stored first so fileView.init receives it, and model is
	 * assigned before loadInitial because loadDir hands the listing to model. loadInitial calls
	 * loadDir on the calling thread, which throws on the EDT, so connect must run off the EDT
	 * whenever the transport has an initial file.
	 */
	public void connect(FileTransferTransport transport) throws FileSystemException {
		configureForTransport(transport);

		model = fileView.init(transport, dndListener);

		loadInitial(transport);
	}

	protected void configureForTransport(FileTransferTransport transport) throws FileSystemException {
		this.transport = transport;
		// A transport URI with scheme sftp, for example, gives the label "Address sftp:".
		address.setText("Address " + transport.getURI().getScheme() + ":");
	}

	protected void loadInitial(FileTransferTransport transport) throws FileSystemException {
		FileObject initialFile = transport.getInitialFile();

		// With no initial file nothing is loaded and the model keeps whatever fileView.init gave
		// it.
		if (initialFile != null) {
			loadDir(initialFile);
		}
	}

	public String getLastDownloadPath() {
		return lastDownloadPath;
	}

	public void setLastDownloadPath(String lastDownloadPath) {
		this.lastDownloadPath = lastDownloadPath;
	}

	public String getLastUploadPath() {
		return lastUploadPath;
	}

	public void setLastUploadPath(String lastUploadPath) {
		this.lastUploadPath = lastUploadPath;
	}

	/**
	 * createView also replaces dndListener, so the new view is initialised with a listener made
	 * alongside it. The model is rebound to the current transport, and revalidate/repaint make the
	 * swapped viewport component appear.
	 */
	public void setViewType(FileView.ViewType type) {
		
		viewType = type;
		fileView = createView(type);
		model = fileView.init(transport, dndListener);
		scrollPane.setViewportView(fileView.getComponent());
		revalidate();
		repaint();
	}

	public FileView getView() {
		return fileView;
	}

	public FileView.ViewType getViewType() {
		return viewType;
	}

	public void cut() {
		copyToClipboard(true);
	}

	public void copy() {
		copyToClipboard(false);
	}

	/**
	 * Three flavors are tried in order: the local VFSFileSelection object, then the platform file
	 * list, then the URI list. Each fallback runs only when the previous flavor throws
	 * UnsupportedFlavorException. Any other failure, including the last flavor being unsupported,
	 * is only logged.
	 */
	public void paste() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable transferable = clipboard.getContents(this);
		SimpleTransferSource source = new SimpleTransferSource("Clipboard", IconStore.getInstance().getIcon("edit-paste", 16));
		try {
			try {
				Object data = transferable.getTransferData(FILE_SELECTION_FLAVOR);

				if (data != null) {
					startCopy(source, (VFSFileSelection) data);
				}
			} catch (UnsupportedFlavorException ufe) {
				try {
					@SuppressWarnings("unchecked")
					List<File> data = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);

					if (data != null)
						startCopy(source, filesToFileObjects(data));
				} catch (UnsupportedFlavorException e2) {
					@SuppressWarnings("unchecked")
					List<String> data = (List<String>) transferable.getTransferData(VFSFileSelection.URI_LIST_FLAVOR);

					if (data != null)
						startCopy(source, urisToFileObjects(data));
				}
			}
		} catch (Exception e) {
			log.error("Failed to paste.", e);
		}
	}

	/**
	 * Converts each File through the file system manager of the current directory, one result per
	 * input in the same order. A directory must already be loaded for model.getCurrentDirectory()
	 * to be usable.
	 */
	List<FileObject> filesToFileObjects(List<File> files) throws FileSystemException {
		List<FileObject> fileObjects = new ArrayList<FileObject>(files.size());

		for (File f : files) {
			fileObjects.add(model.getCurrentDirectory().getFileSystem().getFileSystemManager().toFileObject(f));
		}

		return fileObjects;
	}

	/**
	 * Only entries starting with "file:" are resolved; others are dropped silently. So a list
	 * holding one file: URI and one of another scheme yields a single FileObject.
	 */
	List<FileObject> urisToFileObjects(List<String> files) throws FileSystemException {
		List<FileObject> fileObjects = new ArrayList<FileObject>(files.size());

		for (String f : files) {
			if (f.startsWith("file:"))
				fileObjects.add(model.getCurrentDirectory().getFileSystem().getFileSystemManager().resolveFile(f));
		}

		return fileObjects;
	}

	public FileTransferTransport getFileTransferTransport() {
		return transport;
	}

	/**
	 * Any type other than detailed or icons falls back to the names view. As a side effect it
	 * replaces dndListener, whose callbacks read the fileView field rather than the local view, so
	 * they act on whichever view is current when the gesture happens.
	 */
	protected FileView createView(FileView.ViewType type) {
		FileView view;
		switch(type) {
		case detailed:
			view = new FilesDetailedView();
			break;
		case icons:
			view = new FilesIconsView();
			break;
		default:
			view = new FilesNamesView();
			break;
		}
		dndListener = new AbstractDragAndDropListener() {

			@Override
			public void dragGestureRecognized(DragGestureEvent dge) {
				VFSFileSelection sel = new VFSFileSelection(fileView.getSelectedFiles());
				System.out.println("Drag recognised:" + fileView.getSelectedFile());
				// The drag carries the current selection as a copy drag, with this listener
				// following the drag.
				dge.startDrag(DragSource.DefaultCopyDrop, sel, this);
			}

			@Override
			public void fileDropped(File[] files) {
				// A dropped file that cannot be converted is logged and skipped; the others are
				// still passed to startCopy.
				SimpleTransferSource source = new SimpleTransferSource("Drag and Drop",
						UIManager.getIcon("FileView.hardDriveIcon"));
				List<FileObject> fileObjects = new ArrayList<FileObject>();
				for (File file : files) {
					try {
						fileObjects.add(transport.toFileObject(file));
					} catch (FileSystemException fse) {
						log.error("Failed to add file " + file + " for copying", fse);
					}
				}

				startCopy(source, fileObjects);
			}

		};
		return view;
	}

	/**
	 * Must run before connect, since connect calls fileView.init.
	 */
	public void init() {
		fileView = createView(viewType);
		scrollPane.setViewportView(fileView.getComponent());
		add(scrollPane, BorderLayout.CENTER);
	}

	public boolean isConnected() {
		// Reports false until a transport has been set.
		return transport == null ? false : transport.isConnected();
	}

	/**
	 * Empty hook called after each directory load and directory change; subclasses override it to
	 * enable or disable actions.
	 */
	public void setAvailableActions() {
	}

	protected TransferService getTransferService() {
		// Asked for only to queue a transfer, so the transfers dialog of the browser's window opens
		// first, on the event dispatch thread.
		try {
			if (SwingUtilities.isEventDispatchThread())
				TransfersDialog.checkOpen(this);
			else
				SwingUtilities.invokeAndWait(() -> TransfersDialog.checkOpen(this));
		} catch (Exception e) {
			log.error("Failed to open the transfers dialog.", e);
		}
		// If opening the dialog fails, that is only logged; the singleton service is still
		// returned so the operation is queued anyway.
		return TransferServiceImpl.getInstance();
	}

	public void itemStateChanged(ItemEvent e) {
		// Acts only on SELECTED events outside an address refresh. A TokenizedPathElement
		// navigates to its path, a String is resolved as a path, and any other item is ignored.
		if (e.getStateChange() == ItemEvent.SELECTED && !isUpdating) {
			if (e.getItem() instanceof TokenizedPathElement) {
				TokenizedPathElement tokenizedPathElement = (TokenizedPathElement) e.getItem();
				changeDirectory(tokenizedPathElement.path, true);
			} else if (e.getItem() instanceof String) {
				changeDirectory(e.getItem().toString(), true);
			}
		}
	}

	/**
	 * Does nothing before a directory has been loaded; otherwise reloads the same directory on a
	 * worker thread.
	 */
	public void refresh() {
		if (model.getCurrentDirectory() != null)
			load(model.getCurrentDirectory());
	}

	/**
	 * The directory is wrapped in OnCallRefreshFileObject so its state is refreshed when queried.
	 * Failures are shown as an error dialog from the worker thread.
	 */
	public void load(final FileObject dir) {

		new Thread() {
			public void run() {
				try {
					loadDir(new OnCallRefreshFileObject(dir));
				}catch (Exception ex) {
					OptionDialog.error(FilesPanel.this, "Failed to refresh file list.", "Refresh", ex);
				}
			}

		}.start();
	}

	/**
	 * Must be called off the EDT whenever dir is non-null, because getChildren may be slow. A null
	 * dir skips the fetch and passes null children to the model. The wait cursor is reset in
	 * finally right after the model update is queued, not after it runs.
	 */
	protected void loadDir(FileObject dir) throws FileSystemException {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			FileObject[] children = null;
			if (dir != null) {
				if (SwingUtilities.isEventDispatchThread()) {
					throw new IllegalThreadStateException(
							"Cannot load the directory from the event dispatch thread, it will slow the UI down.");
				}
				children = dir.getChildren();
			}
			final FileObject fChildren[] = children;
			if (children != null) {
				for(FileObject c : children) {
					// Each plain file's size is read and discarded here, so that query happens on
					// this worker thread before the listing is passed to the EDT.
					if(FileType.FILE.equals(c.getType()))
						c.getContent().getSize();
				}
			}
			// The model is changed and actions refreshed on the EDT, as Swing components require.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					model.load(dir, fChildren);
					setAvailableActions();
				}
			});
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Lets the user pick local files and folders, remembers the chooser's directory, and sorts the
	 * picks into files and folders. If any folder is present, copyOrSyncToDirectory asks how to
	 * copy, with the plain files included. Files alone are queued as a CopyToDir into the current
	 * directory with recurse and sync both false. Cancelling does nothing.
	 */
	public void upload() {
		try {
			XFileSelector chooser = XFileSelector.create(System.getProperty("user.home"));
			chooser.setMultiSelectionEnabled(true);
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

			// The remembered upload folder is applied only if it still exists.
			if (lastUploadPath != null && !lastUploadPath.equals("")) {
				File file = new File(lastUploadPath);
				if (file.exists()) {
					chooser.setCurrentDirectory(file);
				}
			}

			int response = chooser.showDialog(FilesPanel.this, "Upload");

			if (response == JFileChooser.APPROVE_OPTION) {
				File[] files = chooser.getSelectedFiles();

				lastUploadPath = chooser.getCurrentDirectory().getAbsolutePath();
				List<FileObject> localfiles = new ArrayList<FileObject>();
				List<FileObject> localdirs = new ArrayList<FileObject>();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory())
						localdirs.add(transport.toFileObject(files[i]));
					else
						localfiles.add(transport.toFileObject(files[i]));
				}
				FileSourceTransferSource source = new FileSourceTransferSource(transport.toFileObject(chooser.getSelectedFile()));
				if (localdirs.size() > 0)
					copyOrSyncToDirectory(source, localdirs, localfiles, model.getCurrentDirectory());
				else if (localfiles.size() > 0)
					getTransferService().addOp(
							new CopyToDir(getTransferService(), transport, source, localdirs,
									localfiles, model.getCurrentDirectory(), false, false));
			}
		} catch (Exception ex) {
			log.error("Failed to upload.", ex);
			OptionDialog.error(FilesPanel.this, "An error occured copying the remote files!", "Copy files", ex);
		}
	}

	/**
	 * Sorts the selection into folders and everything else. The chooser is limited to directories
	 * when there is more than one file or any folder, since the target must then be a folder. With
	 * exactly one file its base name is pre-filled: a remote report.txt suggests "report.txt",
	 * overriding the remembered selection set above.
	 */
	public void download() {
		try {
			List<FileObject> remotefiles = new ArrayList<FileObject>();
			List<FileObject> remotedirs = new ArrayList<FileObject>();
			for (FileObject f : fileView.getSelectedFiles()) {
				if (f.getType().equals(FileType.FOLDER))
					remotedirs.add(f);
				else
					remotefiles.add(f);
			}
			XFileSelector chooser = XFileSelector.create(System.getProperty("user.home"));
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);

			if (lastDownloadPath != null && !lastDownloadPath.equals("")) {
				File file = new File(lastDownloadPath);
				if (file.exists()) {
					chooser.setSelectedFile(file);
					chooser.setCurrentDirectory(file);
				}
			}

			if (remotefiles.size() > 1 || remotedirs.size() > 0) {
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			} else {
				chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			}

			if (remotefiles.size() == 1) {
				chooser.setSelectedFile(new File(remotefiles.get(0).getName().getBaseName()));
			}

			int response = chooser.showDialog(FilesPanel.this, "Download");

			if (response == JFileChooser.APPROVE_OPTION) {
				downloadFile(remotefiles, remotedirs, chooser.getSelectedFile());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			OptionDialog.error(FilesPanel.this, "An error occured copying the remote files!", "Copy files", ex);
		}
	}

	/**
	 * Remembers the chosen folder, or the parent of a chosen file (for example /home/a for
	 * /home/a/out.txt), or null when there is no parent. Exactly one file and no folders becomes a
	 * CopyFile to the chosen path resolved by the default VFS manager. Several files and no
	 * folders becomes a flat CopyToDir. Any folders, or an empty selection, go through
	 * copyOrSyncToDirectory.
	 */
	protected void downloadFile(List<FileObject> remotefiles, List<FileObject> remotedirs, File selectedFile)
			throws FileSystemException {
		lastDownloadPath = selectedFile.isDirectory() ? selectedFile.getAbsolutePath() : selectedFile
				.getParentFile() == null ? null : selectedFile.getParentFile().getAbsolutePath();
		if (remotefiles.size() == 1 && remotedirs.size() == 0) {
			getTransferService().addOp(
					new CopyFile(getTransferService(), null, remotefiles.get(0), VFS.getManager().resolveFile(
							selectedFile.getAbsolutePath()), transport));
		} else if (remotefiles.size() > 0 && remotedirs.size() == 0) {
			getTransferService().addOp(
					new CopyToDir(getTransferService(), transport, new FileObjectTransferSource(model.getCurrentDirectory()), remotedirs,
							remotefiles, transport.toFileObject(selectedFile), false, false));
		} else {
			copyOrSyncToDirectory(new FileObjectTransferSource(model.getCurrentDirectory()), remotedirs, remotefiles,
					transport.toFileObject(selectedFile));
		}
	}

	/**
	 * At the root, where getParent gives null, it beeps instead of navigating.
	 */
	public void moveToParent() {
		try {
			FileObject parent = model.getCurrentDirectory().getParent();
			if (parent != null) {
				changeDirectory(parent, true);
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		} catch (IOException ex) {
			OptionDialog.error(this, "Failed to change directory!", "SFTP Browser", ex);
		}
	}

	/**
	 * Does nothing without a selected file; otherwise the properties dialog is built on a new
	 * thread.
	 */
	public void showFileProperties() {
		final FileObject selectedFile = getSelectedFile();
		if (selectedFile != null) {
			Thread t = new Thread() {
				public void run() {
					PropertiesDialog dialog = new PropertiesDialog(transport, selectedFile);
					dialog.setVisible(false);
				}
			};
			t.start();
		}
	}

	/**
	 * The option index maps to flags as 0 Synchronize, 1 Recurse Copy, 2 Flat Copy, 3 Cancel.
	 * recurse is result != 2 and sync is result == 0, so Recurse Copy gives (true, false), Flat
	 * Copy (false, false) and Synchronize (true, true).
	 */
	protected void copyOrSyncToDirectory(TransferSource source, List<FileObject> remotedirs, List<FileObject> remotefiles,
			FileObject targetDir) throws FileSystemException {
		String msg = "How would you like to download the contents of "
				+ (remotedirs.size() > 1 ? "these directories?" : "this directory?");
		int result = JOptionPane.showOptionDialog(FilesPanel.this, msg, "Copy Directory", JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, new String[] { "Synchronize", "Recurse Copy", "Flat Copy", "Cancel" }, "Recurse Copy");

		// Cancel and closing the dialog both abandon the operation.
		if (result == 3 || result == JOptionPane.CLOSED_OPTION)
			return;

		// The warning is shown only for Synchronize into a folder that already has children;
		// anything but Yes, closing it too, abandons the operation.
		if (result == 0 && targetDir.getType().equals(FileType.FOLDER)) {
			if (targetDir.getChildren().length > 0) {
				msg = "The directory you have chosen is not empty!  \nThe synchronize option will clear the contents of this directory!  \n\nAre you sure you wish to proceed?";
				if (JOptionPane.showConfirmDialog(FilesPanel.this, msg, "Confirm Synchronize Operation",
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return;
			}
		}
		getTransferService().addOp(
				new CopyToDir(getTransferService(), transport, source, remotedirs, remotefiles, targetDir, result != 2, result == 0));
	}

	/**
	 * A cancelled or blank name is ignored. The name is resolved against the current directory,
	 * and an existing folder of that name is reported as an error. The listing is not reloaded
	 * here.
	 */
	public void createFolder() {
		try {
			String folder = JOptionPane.showInputDialog(this, "Enter new folder name", "Create Folder", JOptionPane.WARNING_MESSAGE);
			if (folder == null || folder.trim().equals("")) {
				return;
			}

			FileObject folderObj = model.getCurrentDirectory().resolveFile(folder + "/");
			if (folderObj.getType().equals(FileType.FOLDER)) {
				throw new IOException("Already exists.");
			}
			folderObj.createFolder();

		} catch (Exception ex) {
			OptionDialog.error(this, "Failed to create directory!", "SFTP Browser", ex);
		}
	}

	public void rename() {
		fileView.renameSelected();
	}

	public FileObject getSelectedFile() {
		return fileView.getSelectedFile();
	}

	/**
	 * Before any directory is loaded, the path is resolved against the transport's root file;
	 * afterwards it is resolved against the current directory. Resolution errors are shown in a
	 * dialog; otherwise the FileObject overload does the navigation.
	 */
	protected void changeDirectory(String directory, boolean forwards) {
		try {
			if (model.getCurrentDirectory() == null) {
				changeDirectory(transport.getRootFile().resolveFile(directory), forwards);
			} else {
				changeDirectory(model.getCurrentDirectory().resolveFile(directory), forwards);
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
			OptionDialog.error(this, "Failed to change directory!", "SFTP Browser", e);
		}
	}

	/**
	 * Selection is cleared and actions refreshed on the caller's thread, then the load runs on a
	 * new thread because loadDir refuses the EDT. Errors are shown through invokeLater, and
	 * actions are refreshed again after success or failure.
	 */
	public void changeDirectory(final FileObject directory, final boolean forwards) {

		fileView.clearSelection();
		setAvailableActions();

		Runnable r = new Runnable() {

			public void run() {

				try {
					doChangeDirectory(directory, forwards);
				} catch (Exception ex) {
					ex.printStackTrace();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(FilesPanel.this, "Failed to change directory!\n" + ex.getMessage(),
									"SFTP Browser", JOptionPane.ERROR_MESSAGE);
						}

					});
				}
				setAvailableActions();
			}
		};

		Thread t = new Thread(r);
		t.start();
	}

	protected JScrollPane getScrollPane() {
		return scrollPane;
	}

	public DirectoryListingTableModel getModel() {
		return model;
	}

	/**
	 * Loads the listing before updating the address; a load failure skips the address update.
	 */
	protected void doChangeDirectory(FileObject directory, boolean forwards) throws IOException {
		loadDir(directory);
		updateAddress(directory);
	}

	/**
	 * With one item selected, the prompt warns about folder contents for a folder. With several,
	 * it warns when any of them is a folder. A confirmed delete uses AllFileSelector, which
	 * removes each item together with everything beneath it. With nothing selected, nothing
	 * happens, and the listing is not reloaded afterwards.
	 */
	public void removeSelected() {
		try {
			if (fileView.getSelectionCount() == 1) {
				FileObject file = getSelectedFile();
				String message;
				if (file.getType().equals(FileType.FOLDER)) {
					message = "Are you sure you wish to remove the selected folder and all its contents?";
				} else
					message = "Are you sure you wish to remove this file?";
				int response = JOptionPane.showConfirmDialog(FilesPanel.this, message, "Confirm Delete", JOptionPane.YES_NO_OPTION);
				if (response == JOptionPane.YES_OPTION) {
					file.delete(new AllFileSelector());
				}
			} else if (fileView.getSelectionCount() > 1) {
				String message;
				boolean containsFolder = false;
				FileObject[] sel = fileView.getSelectedFiles();
				for (FileObject f : sel) {
					if (f.getType().equals(FileType.FOLDER)) {
						containsFolder = true;
						break;
					}
				}
				if (containsFolder)
					message = "Are you sure you wish to delete these " + String.valueOf(fileView.getSelectionCount())
							+ " items and their contents?";
				else
					message = "Are you sure you wish to delete these " + String.valueOf(fileView.getSelectionCount()) + " items?";
				int response = JOptionPane.showConfirmDialog(FilesPanel.this, message, "Confirm Multiple File Delete",
						JOptionPane.YES_NO_OPTION);
				if (response == JOptionPane.YES_OPTION) {
					// The selection is read again at delete time rather than reusing sel.
					for (FileObject f : Arrays.asList(fileView.getSelectedFiles())) {
						f.delete(new AllFileSelector());
					}
				}
			}
		} catch (Exception ex) {
			OptionDialog.error(FilesPanel.this, "Error", "Failed to delete file. ", ex);
		}
	}

	/**
	 * Final so the isUpdating guard always surrounds doUpdateAddress, which subclasses override to
	 * refresh the address display.
	 */
	protected final void updateAddress(FileObject file) {
		isUpdating = true;
		doUpdateAddress(file);
		isUpdating = false;
	}

	protected void doUpdateAddress(FileObject file) {
	}

	/**
	 * Path entry for item events: toString returns path, which is also what itemStateChanged
	 * navigates to.
	 */
	class TokenizedPathElement {
		String name;
		String path;

		TokenizedPathElement(String name, String path) {
			this.name = name;
			this.path = path;
		}

		public String toString() {
			return path;
		}
	}

	interface FileSelectModel {
		public FileObject[] getSelection();
	}

	public List<AppAction> getAdditionalActions() {
		return null;
	}

	public List<ActionMenu> getAdditionalActionMenus() {
		return null;
	}
	
	public void cleanUp() {
		
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {

	}

	/**
	 * The cut flag travels inside the VFSFileSelection, and this panel is registered as the
	 * clipboard owner.
	 */
	private void copyToClipboard(boolean cut) {
		VFSFileSelection sel = new VFSFileSelection(cut);
		for (FileObject ob : fileView.getSelectedFiles()) {
			sel.add(ob);
		}
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, this);
	}

	/**
	 * Types are read on a worker thread because getType may query the file system. Entries that
	 * are neither FILE nor FOLDER are dropped. Any folder routes everything through
	 * copyOrSyncToDirectory into the current directory; files alone are queued as a flat
	 * CopyToDir, and an empty result queues nothing.
	 */
	private void startCopy(final SimpleTransferSource source, final Collection<FileObject> files) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				List<FileObject> localfiles = new ArrayList<FileObject>();
				List<FileObject> localdirs = new ArrayList<FileObject>();
				try {
					for (FileObject file : files) {
						if (file.getType().equals(FileType.FILE)) {
							localfiles.add(file);
						} else if (file.getType().equals(FileType.FOLDER))
							localdirs.add(file);
					}

					if (localdirs.size() > 0)

						copyOrSyncToDirectory(source, localdirs, localfiles, model.getCurrentDirectory());
					else if (localfiles.size() > 0)
						getTransferService().addOp(
								new CopyToDir(getTransferService(), transport, source, localdirs,
										localfiles, model.getCurrentDirectory(), false, false));

				} catch (FileSystemException e) {
					log.error("Failed to copy files.", e);
				}
			}
		});
		thread.start();
	}
}
