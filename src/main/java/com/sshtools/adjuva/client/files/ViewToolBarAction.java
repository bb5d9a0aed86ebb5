/*
 * Puts a toggle button on the toolbar that pops up a menu of view types, one check-box item per
 * FileView.ViewType. Clicking shows the popup below the button and marks the action selected, and
 * the popup hiding clears that selection. Focus tracking lets a second click on the same button,
 * made while the popup is open, close it instead of reopening it.
 */
package com.sshtools.adjuva.client.files;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public abstract class ViewToolBarAction extends AbstractViewAction implements FocusListener {

	private static final long serialVersionUID = 1L;
	private JPopupMenu menu;
	/**
	 * The component that held focus just before the popup gained it; actionPerformed compares it
	 * with the clicked button.
	 */
	private Component oppositeComponent;
	
	public ViewToolBarAction(FileView.ViewType view) {
		populateToolBarProperties();
		menu = createMenu(view);
		putValue("menu", menu);
		setView(view);
	}

	/**
	 * Tells the framework to place the action as a toggle button in toolbar group 85, weight 90.
	 */
	protected void populateToolBarProperties() {
		putValue("OnToolBar", new Boolean(true));
		putValue("ToolBarGroup", new Integer(85));
		putValue("ToolBarWeight", new Integer(90));
		putValue("IsToggleButton", Boolean.TRUE);
	}

	protected JPopupMenu createMenu(FileView.ViewType view) {
		JPopupMenu menu = new JPopupMenu();
		menu.addPopupMenuListener(new PopupMenuListener() {
			
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Unselects the toggle button however the popup is dismissed.
				putValue("IsSelected", Boolean.FALSE);
			}
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		menu.addFocusListener(this);
		for(FileView.ViewType type : FileView.ViewType.values()) {
			JCheckBoxMenuItem it = createCheckBoxMenuItem(type);
			menu.add(it);
			if(type.equals(view)) {
				bg.setSelected(it.getModel(), true);
			}
		}
		return menu;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if(evt.getSource() instanceof AbstractButton) {
			AbstractButton button = (AbstractButton) evt.getSource();
			// When the popup took focus from this very button, the click counts as a dismiss, and
			// the stored component is cleared so the next click opens the menu again.
			if(oppositeComponent != null && oppositeComponent == button) {
				oppositeComponent = null;
				putValue("IsSelected", Boolean.FALSE);
			}
			else {
				putValue("IsSelected", Boolean.TRUE);
				// Shown at x 0 and y equal to the button height, directly under the button.
				menu.show(button, 0, button.getHeight());
			}
		}

	}

	@Override
	public void focusGained(FocusEvent e) {
		// Remembers where focus came from.
		oppositeComponent = e.getOppositeComponent();
	}

	@Override
	public void focusLost(FocusEvent e) {
	}
}
