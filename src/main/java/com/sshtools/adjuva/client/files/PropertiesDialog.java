/*
 * Builds a two-column form with an icon, then the fixed name and path rows, then one row for each
 * transport attribute from index 0 to getAttributeCount() minus one. An attribute whose renderer
 * class is given is drawn by a new instance of that class. Otherwise it appears as the
 * String.valueOf text of its value, so a null value shows as "null".
 */
package com.sshtools.adjuva.client.files;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.vfs2.FileObject;

/**
 * Modal dialog showing a file's name, path and the transport's attributes, each attribute drawn by
 * the transport's renderer for it. The attributes are read before the dialog shows, and the
 * constructor returns once the dialog is closed.
 */
public class PropertiesDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public PropertiesDialog(FileTransferTransport transport, FileObject file) {
		super((Frame) null, file.getName().getBaseName() + " Properties", true);
		JPanel panel = new JPanel(new MigLayout("wrap 2, ins dialog", "[right][grow]"));
		panel.add(new JLabel(Files.getIconForFile(file, 48, transport)), "span 2, align center");
		panel.add(new JLabel("Name:"));
		panel.add(new JLabel(file.getName().getBaseName()));
		panel.add(new JLabel("Path:"));
		panel.add(new JLabel(file.getName().getPath()));
		// This table is never shown. It only serves as the JTable argument that renderers expect.
		JTable table = new JTable();
		for (int i = 0; i < transport.getAttributeCount(); i++) {
			panel.add(new JLabel(transport.getAttributeName(i) + ":"));
			Object value = transport.getAttributeValue(file, i);
			Component c = new JLabel(String.valueOf(value));
			// Renderer components are made non-opaque so they show the dialog's background instead
			// of painting a table cell. If building the renderer fails, the error is logged and
			// the plain text label stays in place.
			try {
				Class<? extends TableCellRenderer> clazz = transport.getAttributeRendererClass(i);
				if (clazz != null)
					c = clazz.getDeclaredConstructor().newInstance().getTableCellRendererComponent(table, value,
							false, false, 0, 1);
				((JComponent) c).setOpaque(false);
			} catch (Exception e) {
				FilesPanel.log.error("Failed to render attribute " + i, e);
			}
			panel.add(c);
		}
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		panel.add(close, "span 2, align right, gaptop para");
		setContentPane(panel);
		// Close is the default button, so pressing Enter dismisses the dialog.
		getRootPane().setDefaultButton(close);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
