package com.sshtools.adjuva.client.files;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A Long size as bytes, KB, MB or GB (e.g. 1536 shows "1.5 KB"). Long.MIN_VALUE, given for anything
 * that is not a plain file, shows blank.
 */
public class FileSizeTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private static final String[] UNITS = { "bytes", "KB", "MB", "GB", "TB" };

	public FileSizeTableCellRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected void setValue(Object value) {
		setText(value instanceof Long ? toSize((Long) value) : "");
	}

	private static String toSize(long size) {
		if (size == Long.MIN_VALUE)
			return "";
		if (size < 1024)
			return size + " bytes";
		double s = size;
		int unit = 0;
		while (s >= 1024 && unit < UNITS.length - 1) {
			s /= 1024;
			unit++;
		}
		return String.format("%.1f %s", s, UNITS[unit]);
	}
}
