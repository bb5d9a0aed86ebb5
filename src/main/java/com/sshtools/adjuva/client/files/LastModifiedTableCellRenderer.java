package com.sshtools.adjuva.client.files;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * A Long time in milliseconds as a short date and time.
 */
public class LastModifiedTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	protected void setValue(Object value) {
		setText(value instanceof Long ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
				.format(new Date((Long) value)) : "");
	}
}
