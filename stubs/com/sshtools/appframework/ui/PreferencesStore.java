/*
 * Stand-in for the maker's application framework preference store (com.sshtools.appframework.ui
 * .PreferencesStore): booleans and a table's column widths kept in the user's java.util.prefs node of this
 * package.
 */
package com.sshtools.appframework.ui;

import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class PreferencesStore {

	private static final Preferences PREFS = Preferences.userNodeForPackage(PreferencesStore.class);

	public static boolean getBoolean(String key, boolean defaultValue) {
		return PREFS.getBoolean(key, defaultValue);
	}

	public static void putBoolean(String key, boolean value) {
		PREFS.putBoolean(key, value);
	}

	public static void saveTableMetrics(JTable table, String name) {
		TableColumnModel columns = table.getColumnModel();
		for (int i = 0; i < columns.getColumnCount(); i++)
			PREFS.putInt(name + ".column." + i + ".width", columns.getColumn(i).getWidth());
	}

	public static void restoreTableMetrics(JTable table, String name, int[] defaultWidths) {
		TableColumnModel columns = table.getColumnModel();
		for (int i = 0; i < columns.getColumnCount(); i++) {
			int width = PREFS.getInt(name + ".column." + i + ".width", i < defaultWidths.length ? defaultWidths[i] : 75);
			columns.getColumn(i).setPreferredWidth(width);
			columns.getColumn(i).setWidth(width);
		}
	}
}
