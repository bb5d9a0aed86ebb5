/*
 * Stand-in for the maker's application framework options page type (com.sshtools.appframework.ui.OptionsTab):
 * marks a panel as a page of an options dialog. Nothing in the project shows such a dialog, so it has no members.
 */
package com.sshtools.appframework.ui;

public interface OptionsTab {
}
