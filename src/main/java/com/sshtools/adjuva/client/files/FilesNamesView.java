/*
 * Lists files in a horizontally wrapping flow of 200 pixel wide cells, each a 16 pixel icon beside
 * the base name, on the list handling of AbstractFileListView.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.ui.swing.list.JListMutable;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;

public class FilesNamesView extends AbstractFileListView {

	final static Log LOG = LogFactory.getLog(FilesIconsView.class);

	public FilesNamesView() {
		super(ViewType.names);
	}

	@Override
	protected void configureList(JListMutable listing) {
		listing.setCellRenderer(new NameListCellRenderer());
		listing.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		listing.setFixedCellWidth(200);
		// A visible row count of zero lets the wrapped list fill each row to its width.
		listing.setVisibleRowCount(0);
	}

	class NameListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			var file = (FileObject) value;
			// The default renderer first sets the selection colours and font; text, tooltip and
			// icon are then replaced for the file.
			super.getListCellRendererComponent(list, file, index, isSelected, cellHasFocus);
			// Escaping inside html tags makes names with < or & show literally.
			setText(("<html>" + StringEscapeUtils.escapeHtml(file.getName().getBaseName()) + "</html>"));
			setToolTipText(file.getName().getPath());
			setIcon(Files.getIconForFile(file, 16, getTransport()));
			return this;
		}
	}
}
