/*
 * Holds a transfer's byte count, total size, optional label and colours for drawing a progress
 * bar. progress adds bytes, and getProgress turns the ratio into a whole percent.
 */
package com.sshtools.adjuva.client.files;

import java.awt.Color;

public class Progress {

	private long amountTransferred;
	private String text;
	private long fileSize;
	private Color foreground;
	private Color background;

	public Progress(long amountTransferred, long fileSize, String text, Color foreground, Color background) {
		this.amountTransferred = amountTransferred;
		this.fileSize = fileSize;
		this.text = text;
		this.foreground = foreground;
		this.background = background;
	}

	/**
	 * Adds to the running total without checking it against fileSize, so the total can go past the
	 * size.
	 */
	public void progress(long amount) {
		this.amountTransferred += amount;
	}
	
	public Color getForeground() {
		return foreground;
	}
	
	public Color getBackground() {
		return background;
	}
	
	public String getText() {
		// With no label, the percent is shown instead, e.g. "25%".
		return text == null ? getProgress() + "%" : text;
	}

	public long getSize() {
		return fileSize;
	}

	public long getTransferred() {
		return amountTransferred;
	}

	public int getProgress() {
		// Zero size counts as 100%, whatever was transferred. Otherwise the float ratio is
		// truncated, e.g. 512 of 2048 bytes gives 25.
		return fileSize == 0 ? 100 : (int)(((float)amountTransferred / fileSize)*100f);
	}
}
