/*
 * Stand-in for the maker's application framework message panel (com.sshtools.appframework.ui.MessagePanel):
 * an icon for the message type, the message, and a button for each action.
 */
package com.sshtools.appframework.ui;

import com.sshtools.ui.swing.AppAction;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.StringEscapeUtils;

public class MessagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public enum Type {
		information, error
	}

	private final JLabel icon = new JLabel();
	private final JLabel message = new JLabel();
	private final JPanel actions = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	public MessagePanel() {
		super(new BorderLayout(8, 0));
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		actions.setOpaque(false);
		add(icon, BorderLayout.WEST);
		add(message, BorderLayout.CENTER);
		add(actions, BorderLayout.EAST);
		setType(Type.information);
	}

	public void setType(Type type) {
		icon.setIcon(IconStore.getInstance().getIcon(type == Type.error ? "dialog-error" : "dialog-information", 32));
	}

	/** Plain text is shown as HTML too, so that long messages wrap instead of widening the window. */
	public void setMessage(String text) {
		message.setText(text != null && text.startsWith("<html>") ? text : "<html>" + StringEscapeUtils.escapeHtml(text) + "</html>");
		message.setToolTipText(null);
	}

	/** Shows text as an error, followed by the throwable's message (its whole text as the tool tip). */
	public void error(String text, Throwable exception) {
		setType(Type.error);
		String detail = exception == null ? null : exception.getMessage() == null ? exception.toString() : exception.getMessage();
		setMessage(detail == null ? text : text + ": " + detail);
		message.setToolTipText(exception == null ? null : exception.toString());
	}

	public void setActions(AppAction[] appActions) {
		actions.removeAll();
		for (AppAction a : appActions)
			actions.add(new JButton(a));
		actions.revalidate();
		actions.repaint();
	}
}
