package com.sshtools.adjuva.client.filesharing;

import java.util.Objects;

import org.apache.commons.vfs2.FileObject;

/**
 * A folder offered for sharing. Two shares are equal when they have the same name and their file
 * objects have the same URI, so a share can be looked up again after it was resolved anew.
 */
public class FileShare {

	private FileObject fileObject;
	private String name;
	private boolean enabledByDefault;

	public FileShare(FileObject fileObject, String name, boolean enabledByDefault) {
		this.fileObject = fileObject;
		this.name = name;
		this.enabledByDefault = enabledByDefault;
	}

	public FileObject getFileObject() {
		return fileObject;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabledByDefault() {
		return enabledByDefault;
	}

	private String getURI() {
		return fileObject == null ? null : fileObject.getName().getURI();
	}

	@Override
	public int hashCode() {
		return (name == null ? 0 : name.hashCode()) * 31 + (getURI() == null ? 0 : getURI().hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FileShare))
			return false;
		FileShare other = (FileShare) obj;
		return Objects.equals(name, other.name) && Objects.equals(getURI(), other.getURI());
	}
}
