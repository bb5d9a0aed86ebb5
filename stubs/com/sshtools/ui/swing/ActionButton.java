/*
 * Stand-in for the maker's Swing toolkit tool bar button (com.sshtools.ui.swing.ActionButton): a button
 * built from an Action, showing the icon kept under the given key ("ToolIcon"), its text only when asked
 * and the action does not say "HideToolbarText", a toggle when the action says "IsToggleButton", and
 * following "IsSelected". Being an AbstractButton, it fires with itself as the source.
 */
package com.sshtools.ui.swing;

import javax.swing.Action;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JToggleButton;

public class ActionButton extends JToggleButton {

	private static final long serialVersionUID = 1L;
	private final String iconKey;
	private final boolean showText;

	public ActionButton(Action action, boolean showText) {
		this(action, Action.SMALL_ICON, showText);
	}

	public ActionButton(Action action, String iconKey, boolean showText) {
		this.iconKey = iconKey;
		this.showText = showText;
		if (!Boolean.TRUE.equals(action.getValue("IsToggleButton")))
			setModel(new DefaultButtonModel());
		setFocusable(false);
		setAction(action);
	}

	@Override
	protected void configurePropertiesFromAction(Action a) {
		super.configurePropertiesFromAction(a);
		fromAction(a);
	}

	@Override
	protected void actionPropertyChanged(Action a, String propertyName) {
		super.actionPropertyChanged(a, propertyName);
		fromAction(a);
	}

	private void fromAction(Action a) {
		if (a == null || iconKey == null)
			return;
		Icon icon = (Icon) a.getValue(iconKey);
		setIcon(icon == null ? (Icon) a.getValue(Action.SMALL_ICON) : icon);
		setHideActionText(!showText || !Boolean.FALSE.equals(a.getValue("HideToolbarText")));
		setSelected(Boolean.TRUE.equals(a.getValue("IsSelected")));
	}
}
