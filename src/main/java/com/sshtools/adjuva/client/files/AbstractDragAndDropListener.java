/*
 * Both the drag-source and drop-target callbacks live in one class. The drag-source ones do
 * nothing, and dragEnter and dropActionChanged both pass to dragOver, so a single flavor check
 * decides acceptance for the whole drag. drop repeats that check because the data arriving at the
 * drop is checked again there, and it reports the outcome through dropComplete.
 */
package com.sshtools.adjuva.client.files;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

/**
 * Drag source and drop target of a file view. Subclasses start drags in dragGestureRecognized; a
 * dropped list of local files is handed to fileDropped as a copy. Drops of anything else are
 * refused.
 */
public abstract class AbstractDragAndDropListener implements DragGestureListener, DragSourceListener,
		DropTargetListener {

	public abstract void fileDropped(File[] files);

	public void dragEnter(DragSourceDragEvent dsde) {
	}

	public void dragOver(DragSourceDragEvent dsde) {
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	public void dragExit(DragSourceEvent dse) {
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		dragOver(dtde);
	}

	public void dragOver(DropTargetDragEvent dtde) {
		if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		else
			dtde.rejectDrag();
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
		dragOver(dtde);
	}

	public void dragExit(DropTargetEvent dte) {
	}

	@SuppressWarnings("unchecked")
	public void drop(DropTargetDropEvent dtde) {
		if (!dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			dtde.rejectDrop();
			return;
		}
		// Accepting as a copy matches the only action dragOver offers.
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			List<File> files = (List<File>) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			fileDropped(files.toArray(new File[0]));
			dtde.dropComplete(true);
		} catch (Exception e) {
			FilesPanel.log.error("Failed to drop files.", e);
			dtde.dropComplete(false);
		}
	}
}
