/*
 * Supplies an icon and a description for a source of transfers.
 */
package com.sshtools.adjuva.client.files;

import javax.swing.Icon;

public interface TransferSource {
    public Icon getIcon();

    public String getDescription();
}
