package com.sshtools.adjuva.client.files;

import com.sshtools.appframework.ui.IconStore;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.apache.commons.vfs2.FileObject;

/**
 * This object encapsulates all the code necessary to display an icon and name for a FileObject
 */
public class FileNameRenderer {
	
	/**
	 * The icons are loaded once when the class initialises, and the transfer source classes share
	 * them.
	 */
	static final Icon DIRECTORY_ICON = IconStore.getInstance().getIcon("folder", 16);
	static final Icon FILE_ICON = IconStore.getInstance().getIcon("text-x-generic", 16);
	static final Icon PARENT_ICON = IconStore.getInstance().getIcon("g-up", 16);
	
	private FileTransferTransport transport;
	private JLabel component;
	private boolean renderPath;
	
	public FileNameRenderer(final FileTransferTransport transport, final JLabel component, boolean renderPath) {
		this.transport = transport;
		this.component = component;
		this.renderPath = renderPath;
		// A name is shown as typed, even one starting with <html>.
		component.putClientProperty("html.disable", Boolean.TRUE);
	}

	/**
	 * Render the file object
	 * 
	 * @param file
	 */
	public void render(FileObject file) {
		component.setIcon(Files.getIconForFile(file, 16, transport));
		// renderPath selects the full path instead of the base name.
		component.setText(renderPath ? file.getName().getPath() : file.getName().getBaseName());
	}	
}
