/*
 * Event carrying only its source, passed to FilesFileSystemListener callbacks.
 */
package com.sshtools.adjuva.client.files;

import java.util.EventObject;

public class FilesFileSystemEvent extends EventObject {

	public FilesFileSystemEvent(Object source) {
		super(source);

	}

}
