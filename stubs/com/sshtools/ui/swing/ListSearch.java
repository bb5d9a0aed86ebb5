/*
 * Stand-in for the maker's Swing toolkit type-ahead search (com.sshtools.ui.swing.ListSearch): characters typed
 * into the component build up a search text, reported to the listener on each key; Backspace shortens it,
 * Enter completes it, Escape or a pause of a second and a half starts afresh. The keys it takes are consumed
 * (so a table does not start editing on them); while a table is editing, they go to the editor.
 */
package com.sshtools.ui.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;

public class ListSearch extends KeyAdapter {

	private static final long TIMEOUT = 1500;
	private final JComponent component;
	private final ListSearchListener listener;
	private final StringBuilder text = new StringBuilder();
	private long lastKey;

	public ListSearch(JComponent component, ListSearchListener listener) {
		this.component = component;
		this.listener = listener;
		component.addKeyListener(this);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (ignored(e))
			return;
		if (isSearchChar(e))
			e.consume();
		else if (text.length() > 0 && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			text.setLength(0);
			listener.searchCancelled();
			e.consume();
		} else if (text.length() > 0 && e.getKeyCode() == KeyEvent.VK_ENTER) {
			listener.searchComplete(text.toString());
			text.setLength(0);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		if (ignored(e) || !isSearchChar(e))
			return;
		if (e.getWhen() - lastKey > TIMEOUT)
			text.setLength(0);
		lastKey = e.getWhen();
		if (e.getKeyChar() != '\b')
			text.append(e.getKeyChar());
		else if (text.length() > 0)
			text.setLength(text.length() - 1);
		listener.searchUpdated(text.toString());
		e.consume();
	}

	private boolean ignored(KeyEvent e) {
		return (component instanceof JTable && ((JTable) component).isEditing())
				|| (e.getModifiersEx() & (KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK | KeyEvent.META_DOWN_MASK)) != 0;
	}

	private boolean isSearchChar(KeyEvent e) {
		char ch = e.getKeyChar();
		return ch == '\b' || (ch != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(ch));
	}
}
