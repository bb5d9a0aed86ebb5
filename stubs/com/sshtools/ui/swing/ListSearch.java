/*
 * Stand-in for the maker's Swing toolkit type-ahead search (com.sshtools.ui.swing.ListSearch): characters typed
 * into the component build up a search text, reported to the listener on each key; Backspace shortens it,
 * Enter completes it, Escape or a pause of a second and a half starts afresh. A table stops starting
 * cell edits on key presses, so the keys reach the search.
 */
package com.sshtools.ui.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

public class ListSearch extends KeyAdapter {

	private static final long TIMEOUT = 1500;
	private final ListSearchListener listener;
	private final StringBuilder text = new StringBuilder();
	private long lastKey;

	public ListSearch(JComponent component, ListSearchListener listener) {
		this.listener = listener;
		component.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		component.addKeyListener(this);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (text.length() == 0)
			return;
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			text.setLength(0);
			listener.searchCancelled();
			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			listener.searchComplete(text.toString());
			text.setLength(0);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		char ch = e.getKeyChar();
		if ((e.getModifiersEx() & (KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK | KeyEvent.META_DOWN_MASK)) != 0
				|| ch == KeyEvent.CHAR_UNDEFINED || ch == '\n' || ch == 27)
			return;
		if (e.getWhen() - lastKey > TIMEOUT)
			text.setLength(0);
		lastKey = e.getWhen();
		if (ch == '\b') {
			if (text.length() == 0)
				return;
			text.setLength(text.length() - 1);
		} else if (!Character.isISOControl(ch))
			text.append(ch);
		else
			return;
		listener.searchUpdated(text.toString());
		e.consume();
	}
}
