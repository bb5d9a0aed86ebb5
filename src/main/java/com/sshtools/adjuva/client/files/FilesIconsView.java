/*
 * Shows files as a horizontally wrapping grid of 128 by 128 pixel cells, each a 48 pixel icon
 * above a word-wrapped name, on the list handling of AbstractFileListView. A single
 * IconListCellRenderer panel is reused for every cell and reconfigured per file. For renaming, an
 * IconListCellEditor swaps in a text area that stops editing on Enter and cancels on Escape or
 * loss of focus. Renderer and editor share IconPanel, which places the icon label and gets the
 * icon from Files through the view's transport.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.ui.swing.list.JListMutable;
import com.sshtools.ui.swing.list.ListCellEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.StringTokenizer;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;

public class FilesIconsView extends AbstractFileListView {

	final static Log LOG = LogFactory.getLog(FilesIconsView.class);

	private IconListCellEditor iconListCellEditor;

	/**
	 * Point size shared by the name label and the rename text area.
	 */
	private static final float FONT_SIZE = 13.0f;

	public FilesIconsView() {
		super(ViewType.icons);
	}

	@Override
	public void renameSelected() {
		listing.editCellAt(getSelectedRow(), null);
	}

	@Override
	protected void doMouseClicked(MouseEvent e) {
		super.doMouseClicked(e);
	}

	@Override
	protected void configureList(JListMutable listing) {
		listing.setCellRenderer(new IconListCellRenderer());
		listing.setListCellEditor(new IconListCellEditor());
		listing.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		// With horizontal wrapping, a visible row count of zero lets the list fit as many cells
		// per row as its width allows.
		listing.setVisibleRowCount(0);
		listing.setFixedCellWidth(128);
		listing.setFixedCellHeight(128);
	}

	class IconPanel extends JPanel {
		private JLabel icon;

		IconPanel(LayoutManager mgr) {
			super(mgr);

			icon = new JLabel() {
				private static final long serialVersionUID = 1L;

				@Override
				public Dimension getMaximumSize() {
					// Caps the icon label at the 128 pixel cell width whatever its content asks
					// for.
					return new Dimension(128, super.getMaximumSize().height);
				}
			};
			icon.setOpaque(false);
			// The icon fills the first row of the layout the subclass passes in, and "wrap" puts
			// the next component below it.
			add(icon, "wrap");
		}

		void configureForRenderer(JList list, FileObject file, boolean isSelected) {
			this.icon.setIcon(Files.getIconForFile(file, 48, getTransport()));
		}
	}

	class IconRenderer extends IconPanel {
		private JLabel label;

		public IconRenderer() {
			// One centred column fixed at 128 pixels; the icon row is fixed at 68 pixels and
			// aligned to its bottom so icons line up, and the name row takes what it needs.
			super(new MigLayout("gap 0, hidemode 1", "[align center,128!]", "[68!,bottom][]"));
			setOpaque(true);

			label = new JLabel();
			label.setOpaque(false);
			label.setFont(UIManager.getFont("List.font").deriveFont(FONT_SIZE));
			add(label, "wrap");
		}

		public void setIcon(Icon icon) {
			label.setIcon(icon);
		}

		@Override
		void configureForRenderer(JList list, FileObject file, boolean isSelected) {
			super.configureForRenderer(list, file, isSelected);
			setBorder(UIManager.getBorder(list.isFocusOwner() && isSelected ? "List.focusCellHighlightBorder" : "List.noFocusBorder"));
			setBackground(UIManager.getColor(isSelected ? "List.selectionBackground" : "Panel.background"));
			setForeground(UIManager.getColor(isSelected ? "List.selectionForeground" : "Panel.foreground"));
			setOpaque(isSelected);

			/*
			 * Need to word wrap the file name using HTML. Use a tokenizer to split it up
			 * containing as many words as will fit
			 */
			var labelFont = label.getFont();
			// Splits the base name at whitespace only, so a long name without spaces stays one
			// word on one line.
			var t = new StringTokenizer(file.getName().getBaseName());

			int c = 0;
			var fm = Toolkit.getDefaultToolkit().getFontMetrics(labelFont);

			int len = 0;
			var availableWidth = getPreferredSize().width - 16;

			var bui = new StringBuilder("<html><center>");
			while (t.hasMoreTokens()) {
				var word = t.nextToken();
				int wordLen = fm.stringWidth(word);

				// A word that would overflow starts a new line unless it is first on its line;
				// with 100 pixels free, words of 60 and 50 pixels land on two lines, while a
				// single 150 pixel word stays unbroken.
				if (len + wordLen > availableWidth) {
					// Starting a new line
					if (len > 0) {
						bui.append("<br/>");
					}
					len = 0;
				}

				// Escaping each word makes characters such as < or & in a name show literally in
				// the HTML label.
				bui.append(StringEscapeUtils.escapeHtml(word));
				len += wordLen;
				// Insert a space if more words follow and it still fits on this line
				var spWidth = fm.stringWidth(" ");
				// The space is non-breaking so the label only breaks where the <br/> tags were
				// put.
				if (len + spWidth < availableWidth && t.hasMoreTokens()) {
					bui.append("&nbsp;");
					len += spWidth;
				}
			}
			bui.append("</center></html>");
			label.setText(bui.toString());
			label.setToolTipText(file.getName().getPath());
		}
	}

	abstract class IconEditor extends IconPanel {

		private JTextArea editor;

		public IconEditor() {
			// Same column and icon row as the renderer but with no insets, and the text row grows
			// to hold the wrapped name.
			super(new MigLayout("ins 0, gap 0, hidemode 1", "[align center,128!]", "[68!,bottom][grow]"));

			editor = new JTextArea() {
				private static final long serialVersionUID = 1L;

				@Override
				public Dimension getMaximumSize() {
					return new Dimension(128, super.getMaximumSize().height);
				}

				@Override
				public void addNotify() {
					super.addNotify();
					// Takes focus as soon as the editor is added to the list, so typing goes
					// straight to it.
					requestFocusInWindow();
				};

			};
			editor.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// Losing focus cancels the edit instead of keeping the typed name.
					cancel();
				}
			});

			editor.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
						cancel();
					else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						// Consuming Enter stops the text area from putting a newline into the
						// name.
						e.consume();
						accept();
					}
				}
			});
			editor.setFont(UIManager.getFont("List.font").deriveFont(FONT_SIZE));
			editor.setOpaque(true);
			editor.setLineWrap(true);
			editor.setWrapStyleWord(true);
			add(editor, "wrap");
		}

		abstract void cancel();

		abstract void accept();

		@Override
		void configureForRenderer(JList list, FileObject file, boolean isSelected) {
			super.configureForRenderer(list, file, isSelected);
			setBackground(UIManager.getColor("List.selectionBackground"));
			setForeground(UIManager.getColor("List.selectionForeground"));
			var baseName = file.getName().getBaseName();
			editor.setText(baseName);
			// Pre-selects up to the last dot so typing replaces the stem and keeps the extension:
			// for report.tar.gz, report.tar is selected; a name with no dot is selected whole, and
			// .profile gets an empty selection.
			var idx = baseName.lastIndexOf(".");
			if (idx != -1) {
				editor.select(0, idx);
			} else {
				editor.selectAll();
			}

		}

	}

	/**
	 * Is its own renderer component: every cell is painted by this one panel, reconfigured for
	 * each file.
	 */
	class IconListCellRenderer extends IconRenderer implements ListCellRenderer {

		private IconRenderer renderer;

		IconListCellRenderer() {
			super();
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			var file = (FileObject) value;
			configureForRenderer(list, file, isSelected);
			return this;
		}
	}

	/**
	 * Bridges the list's editing to an IconEditor whose accept and cancel hooks call
	 * stopCellEditing and cancelCellEditing.
	 */
	class IconListCellEditor extends AbstractCellEditor implements ListCellEditor {

		private IconEditor editor;

		public IconListCellEditor() {
			this.editor = new IconEditor() {
				@Override
				void accept() {
					stopCellEditing();
				}

				@Override
				void cancel() {
					cancelCellEditing();
				}
			};
		}

		@Override
		public Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index) {
			var file = (FileObject) value;
			editor.configureForRenderer(list, file, isSelected);
			return editor;

		}

		@Override
		public Object getCellEditorValue() {
			// The edited value is the raw typed text, not a file.
			return editor.editor.getText();
		}

		@Override
		public boolean isCellEditable(EventObject event) {
			return true;
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			if (anEvent instanceof MouseEvent) {
				MouseEvent e = (MouseEvent) anEvent;
				// Clicks select the cell being edited, but a drag does not.
				return e.getID() != MouseEvent.MOUSE_DRAGGED;
			}
			return true;
		}

		@Override
		public boolean stopCellEditing() {
			fireEditingStopped();
			return true;
		}

		@Override
		public void cancelCellEditing() {
			fireEditingCanceled();
		}
	}
}
