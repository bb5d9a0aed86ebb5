/*
 * Drop-down action for choosing a file view type. It puts one check-box menu item per view type
 * into a single ButtonGroup so only one can be selected, and tags each item with its ViewType as a
 * client property. A click on any tagged item is routed to the subclass's selectView. getView and
 * setView read and move the group's selection by looking up that tag, so only items made by
 * createCheckBoxMenuItem can be found.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.adjuva.client.files.FileView.ViewType;
import com.sshtools.appframework.ui.IconStore;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.ui.swing.ArrowIcon;
import com.sshtools.ui.swing.CompoundIcon;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.UIManager;

public abstract class AbstractViewAction extends AppAction {

	private static final String VIEW_TYPE_CLIENT_PROPERTY = "viewType"; //$NON-NLS-1$
	/**
	 * Shared exclusive group that every item made by createCheckBoxMenuItem joins.
	 */
	protected ButtonGroup bg;

	public AbstractViewAction() {
		putValue(Action.NAME, "View"); //$NON-NLS-1$
		// The menu icon is the 16-pixel justify icon with an arrow beside it; the tool-bar icon
		// below uses the 24-pixel size.
		putValue(
				Action.SMALL_ICON,
				new CompoundIcon(new Icon[] { IconStore.getInstance().getIcon("format-justify-fill", 16), //$NON-NLS-1$
						new ArrowIcon(5, UIManager.getColor("controlShadow"), //$NON-NLS-1$
								UIManager.getColor("Button.foreground"), //$NON-NLS-1$
								UIManager.getColor("controlLtHighlight")) })); //$NON-NLS-1$
		putValue(
				"ToolIcon", //$NON-NLS-1$
				new CompoundIcon(new Icon[] { IconStore.getInstance().getIcon("format-justify-fill", 24), //$NON-NLS-1$
						new ArrowIcon(5, UIManager.getColor("controlShadow"), //$NON-NLS-1$
								UIManager.getColor("Button.foreground"), //$NON-NLS-1$
								UIManager.getColor("controlLtHighlight")) })); //$NON-NLS-1$
		putValue(Action.SHORT_DESCRIPTION,
				com.sshtools.appframework.mru.Messages.getString("MRUToolBarAction.ShortDesc")); //$NON-NLS-1$
		putValue(Action.LONG_DESCRIPTION,
				com.sshtools.appframework.mru.Messages.getString("MRUToolBarAction.LongDesc")); //$NON-NLS-1$
		putValue(Action.MNEMONIC_KEY, new Integer('r'));
		putValue("MenuName", "View"); //$NON-NLS-1$ //$NON-NLS-2$
		bg = new ButtonGroup();
	}

	/**
	 * The tag of the selected item, or null when none is selected.
	 */
	public final ViewType getView() {
		// Buttons are matched by model identity against the group's selection, because ButtonGroup
		// only exposes the selected model.
		Enumeration<AbstractButton> en = bg.getElements();
		while (en.hasMoreElements()) {
			AbstractButton b = en.nextElement();
			if (b.getModel() == bg.getSelection())
				return (ViewType) b.getClientProperty(VIEW_TYPE_CLIENT_PROPERTY);
		}
		return null;
	}

	/**
	 * view must not be null. If no item carries that tag, the selection is left as it was.
	 */
	public final void setView(ViewType view) {
		Enumeration<AbstractButton> en = bg.getElements();
		while (en.hasMoreElements()) {
			AbstractButton b = en.nextElement();
			if (view.equals(b.getClientProperty(VIEW_TYPE_CLIENT_PROPERTY))) {
				bg.setSelected(b.getModel(), true);
				break;
			}
		}
	}

	protected JCheckBoxMenuItem createCheckBoxMenuItem(final ViewType type) {
		// The item's own action calls selectView directly, so a menu click on it does not pass
		// through this class's actionPerformed.
		AppAction appAction = new AppAction(ViewType.toName(type)) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt) {
				selectView(type);
			}
		};
		JCheckBoxMenuItem it = new JCheckBoxMenuItem(appAction);
		bg.add(it);
		it.putClientProperty(VIEW_TYPE_CLIENT_PROPERTY, type);
		return it;
	}

	protected abstract void selectView(ViewType type);

	public void actionPerformed(ActionEvent evt) {
		// Only the view items carry the view tag, so events from any other source are ignored.
		if (evt.getSource() instanceof AbstractButton
				&& ((AbstractButton) evt.getSource()).getClientProperty(VIEW_TYPE_CLIENT_PROPERTY) != null) {
			AbstractButton button = (AbstractButton) evt.getSource();
			selectView((ViewType) button
					.getClientProperty(VIEW_TYPE_CLIENT_PROPERTY));
		}
	}

}
