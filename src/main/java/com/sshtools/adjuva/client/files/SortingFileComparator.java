/*
 * Orders VFS file objects for a file list using the given sort criteria: folders can be forced
 * ahead of files, then entries compare by full URI or by an attribute the transport compares, and
 * the result is reversed for descending order.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.ui.swing.SortCriteria;

import java.util.Comparator;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileType;

public class SortingFileComparator implements Comparator<FileObject> {
    private SortCriteria sortCriteria;
    private FileTransferTransport transport;

    public SortingFileComparator(SortCriteria sortCriteria, FileTransferTransport transport) {
        this.sortCriteria = sortCriteria;
        this.transport = transport;
    }

    public int compare(FileObject o1, FileObject o2) {

        FileObject first = o1;
        FileObject second = o2;
        // A failed type lookup leaves that flag false, so the entry sorts as a file.
        boolean firstIsDir = false, secondIsDir = false;
        try {
            firstIsDir = first.getType().equals(FileType.FOLDER);
            secondIsDir = second.getType().equals(FileType.FOLDER);
        } catch (Exception e1) {
            // Ignore, we couldn't get the type, not very useful
        }
        int result = 0;
        try {
            // Folder-first ordering is decided before the direction flip, so folders stay on top
            // even when sorting descending.
            if (sortCriteria.isFoldersFirst() && !firstIsDir && secondIsDir) {
                result = 1;
            } else if (sortCriteria.isFoldersFirst() && !secondIsDir && firstIsDir) {
                result = -1;
            } else {
                switch (sortCriteria.getSortType()) {
                case 0:
                    String f1 = first.getName().getURI();
                    String f2 = second.getName().getURI();
                    if (sortCriteria.isCaseSensitive()) {
                        result = f1.compareTo(f2);
                    } else {
                        result = f1.compareToIgnoreCase(f2);
                    }
                    break;
                default:
                    // Sort types above zero map to transport attributes shifted down by one, so
                    // sort type 3 asks the transport to compare attribute 2.
                    result = transport.compareAttribute(sortCriteria.getSortType() - 1, first, second);
                    break;
                }

                if (sortCriteria.getSortDirection() == SortCriteria.SORT_DESCENDING) {
                    result *= -1;
                }
            }
        } catch (Exception e) {
            // An exception thrown before result is assigned leaves it at 0, so the pair counts as
            // equal.
            e.printStackTrace();
        }

        return result;
    }
}
