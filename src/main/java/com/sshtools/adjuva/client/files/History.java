package com.sshtools.adjuva.client.files;

import java.util.Collection;
import java.util.Stack;

import org.apache.commons.vfs2.FileObject;

/**
 * Holds the navigation history of visited directories. Keeps track of whether
 * forward and backward actions are applicable and can retrieve the directories
 * at those points in history.
 */
public class History {
	private Stack<FileObject> backStack;
	private Stack<FileObject> forwardStack;

	public History() {
		backStack = new Stack<FileObject>();
		forwardStack = new Stack<FileObject>();
	}

	public boolean isBack() {
		return backStack.size() > 0;
	}

	public boolean isForward() {
		return forwardStack.size() > 0;
	}

	/**
	 * Pops the entry, so the caller must check isBack() first; an empty stack throws
	 * EmptyStackException. Pushing the current directory onto the other stack is left to the
	 * caller.
	 */
	public FileObject back() {
		return backStack.pop();
	}

	public FileObject forward() {
		return forwardStack.pop();
	}

	public void clear() {
		backStack.clear();
		forwardStack.clear();
	}

	/**
	 * Skips consecutive duplicates by FileObject.equals, so visiting the same directory twice in a
	 * row keeps a single entry.
	 */
	public void addBack(FileObject dir) {
		if (backStack.size() == 0 || !backStack.peek().equals(dir))
			backStack.add(dir);
	}

	public void addForwards(FileObject dir) {
		if (forwardStack.size() == 0 || !forwardStack.peek().equals(dir))
			forwardStack.add(dir);
	}

	/**
	 * Returns the live stack, not a copy; the last element is the most recent.
	 */
	public Collection<FileObject> backHistory() {
		return backStack;
	}

	public Collection<FileObject> forwardHistory() {
		return forwardStack;
	}
}
