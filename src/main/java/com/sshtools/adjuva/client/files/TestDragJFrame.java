/*
 * Opens a small window whose label can be dragged out as a file copy to the desktop file system. A
 * drag gesture on the label starts a copy drag carrying a FileListContentsTransferable, which
 * offers a Java file list and a text/uri-list string. Whatever the transferable was built from, a
 * drop request makes it create an empty file.txt in the working directory and hand that file over,
 * and the file is removed when the JVM exits.
 */
package com.sshtools.adjuva.client.files;

import java.awt.FlowLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class TestDragJFrame extends JFrame
{


    public static class FileListContentsTransferable implements Transferable
    {

        private static DataFlavor uriListFlavor;
        static
        {
            try
            {
                // A DataFlavor built from a MIME string with a class parameter loads that class,
                // hence the ClassNotFoundException catch.
                uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
            }
            catch (final ClassNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Flavors are listed in order of preference: the Java file list first, then the URI list.
         */
        private final static DataFlavor[] FLAVORS =
            { DataFlavor.javaFileListFlavor, FileListContentsTransferable.uriListFlavor };

        private Object[] m_FileHandles = null;
        private List m_FileList = null;

        public FileListContentsTransferable(final File aFile)
        {
            this.m_FileList = new ArrayList(1);
            this.m_FileList.add(aFile);
        }

        public FileListContentsTransferable(final File[] aFileArray)
        {
            this.m_FileList = new ArrayList(aFileArray.length);
            for (int i = 0; i < aFileArray.length; ++i)
            {
                final File aFile = aFileArray[i];
                this.m_FileList.add(aFile);
            }
        }

        public FileListContentsTransferable(final Object[] aFileHandlesArray)
        {
            // The handle array is cloned, so later changes to the caller's array do not reach this
            // transferable; m_FileList stays null with this constructor.
            this.m_FileHandles = aFileHandlesArray.clone();
        }

        @Override
        public Object getTransferData(final DataFlavor aFlavor) throws UnsupportedFlavorException, IOException
        {
            // Unsupported flavors are rejected before any file is created.
            if (!isDataFlavorSupported(aFlavor))
            {
                throw new UnsupportedFlavorException(aFlavor);
            }
            if (aFlavor.equals(DataFlavor.javaFileListFlavor))
            {
                final List<File> data = new ArrayList<File>();
                final File file = new File("file.txt");
                // createNewFile leaves an existing file.txt untouched, so repeated requests reuse
                // one file; deleteOnExit schedules its removal at JVM shutdown.
                file.createNewFile();
                file.deleteOnExit();
                data.add(file);
                return data;
            }
            if (aFlavor.equals(FileListContentsTransferable.uriListFlavor))
            {
                final File file = new File("file.txt");
                file.createNewFile();
                file.deleteOnExit();
                // Entries in a text/uri-list end with CRLF, so the single URI gets that
                // terminator.
                final String data = file.toURI() + "\r\n";
                return data;
            }
            else
            {
                throw new UnsupportedFlavorException(aFlavor);
            }
        }

        @Override
        public DataFlavor[] getTransferDataFlavors()
        {
            return FLAVORS;
        }

        @Override
        public boolean isDataFlavorSupported(final DataFlavor aFlavor)
        {
            // Support is a plain equality check against FLAVORS.
            return Arrays.asList(getTransferDataFlavors()).contains(aFlavor);
        }
    }

    private Object[] m_RemoteFileHandles = null;

    private JLabel m_DragLabel;

    FileListContentsTransferable m_FileListContentsTransferable;

    public TestDragJFrame()
    {
        this.initComponents();
        try
        {
            this.m_RemoteFileHandles = new Object[] { new String("HelloWorld1.txt"), new String("HelloWorld2.txt") };
            this.m_FileListContentsTransferable = new FileListContentsTransferable(this.m_RemoteFileHandles);

            final DragGestureListener aDragGestureListener = new DragGestureListener()
            {

                public void dragGestureRecognized(final DragGestureEvent dge)
                {
                    // DefaultCopyDrop sets the drag cursor; the same transferable instance is
                    // handed to every drag.
                    dge.startDrag(DragSource.DefaultCopyDrop, TestDragJFrame.this.m_FileListContentsTransferable);

                }
            };

            // Only copy actions are recognised, matching the copy cursor used when the drag
            // starts.
            DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this.m_DragLabel, DnDConstants.ACTION_COPY,
                aDragGestureListener);

        }
        catch (final Exception e)
        {

        }
    }

    private void initComponents()
    {
        this.m_DragLabel = new JLabel();

        this.getContentPane().setLayout(new FlowLayout());

        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(final WindowEvent evt)
            {
                // Exiting the JVM also runs the deleteOnExit removal of file.txt.
                System.exit(0);
            }
        });

        this.m_DragLabel.setText("Drag Me to the file system");
        this.getContentPane().add(this.m_DragLabel);

        this.pack();
    }

    public static void main(final String[] args)
    {
        new TestDragJFrame().show();
    }
}
