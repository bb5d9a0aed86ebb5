/*
 * A TransferSource whose description and icon are the values given to the constructor, returned
 * unchanged.
 */
package com.sshtools.adjuva.client.files;

import javax.swing.Icon;

public class SimpleTransferSource implements TransferSource {

	private String text;
	private Icon icon;
	
	public SimpleTransferSource(String text, Icon icon) {
		this.text = text;
		this.icon = icon;
	}

	@Override
	public Icon getIcon() {
		return icon;
	}

	@Override
	public String getDescription() {
		return text;
	}

}
