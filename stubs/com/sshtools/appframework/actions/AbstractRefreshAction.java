/*
 * Stand-in for the maker's application framework refresh action (com.sshtools.appframework.actions
 * .AbstractRefreshAction): an action named Refresh with the view-refresh icons; subclasses do the work.
 */
package com.sshtools.appframework.actions;

public abstract class AbstractRefreshAction extends AbstractAppAction {

	private static final long serialVersionUID = 1L;

	public AbstractRefreshAction() {
		putValue(NAME, "Refresh");
		putValue(SMALL_ICON, loadIcon("view-refresh", 16));
		putValue("ToolIcon", loadIcon("view-refresh", 24));
	}
}
