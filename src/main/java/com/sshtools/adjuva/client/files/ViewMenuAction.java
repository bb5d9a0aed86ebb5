/*
 * Builds a View menu-bar entry whose submenu has one check-box item per FileView.ViewType. The
 * item for the initial view is preselected through bg, inherited from AbstractViewAction, and the
 * submenu is stored under the "menu" key for the framework.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.ui.swing.MenuAction;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

public abstract class ViewMenuAction extends AbstractViewAction implements MenuAction {

	private static final long serialVersionUID = 1L;

	public ViewMenuAction(FileView.ViewType view) {
		putValue("MenuName", "View");
		putValue("OnMenuBar", true);
		putValue("MenuItemGroup", 75);
		putValue("MmenuItemWeight", 0);
		putValue("menu", createMenu(view));
		setView(view);
	}

	protected JMenu createMenu(FileView.ViewType view) {
		JMenu menu = new JMenu(this);
		for(FileView.ViewType type : FileView.ViewType.values()) {
			JCheckBoxMenuItem it = createCheckBoxMenuItem(type);
			menu.add(it);
			if(type.equals(view)) {
				// Selecting through bg marks the item for the initial view.
				bg.setSelected(it.getModel(), true);
			}
		}
		return menu;
	}

}
