/*
 * Cell editor for renaming a file in a table. The cell value is a FileObject: editing shows its
 * base name in a text field, and stopCellEditing resolves the typed name next to the original file
 * before finishing the edit. The resolved file is available from getNewFile only while the stop
 * notifications run, because both fields are cleared once super.stopCellEditing returns. Editing
 * never starts from a realistic number of mouse clicks, so it has to be started another way.
 */
package com.sshtools.adjuva.client.files;

import com.sshtools.ui.swing.XTextField;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;

public class NameCellEditor extends DefaultCellEditor {

  final static Log log = LogFactory.getLog(NameCellEditor.class);

  private JTextField textField;
  private FileObject file;
  private FileObject newFile;

  public NameCellEditor() {
    this(new XTextField(""));
  }

  public NameCellEditor(JTextField textField) {
    super(textField);
    this.textField = textField;
    // Needing 99 clicks means editing is not started by clicking.
    setClickCountToStart(99);
  }

  public FileObject getNewFile() {
    return newFile;
  }

  public Component getTableCellEditorComponent(JTable table,
                                               Object value,
                                               boolean isSelected,
                                               int row,
                                               int column) {
    // The cell value must be a FileObject; the editor field shows only its base name, and the file
    // is kept so stopCellEditing can resolve the new name against it.
    file = (FileObject) value;
    return super.getTableCellEditorComponent(table, file.getName().getBaseName(), isSelected, row, column);
  }


  public boolean stopCellEditing() {
    if (file == null) {
      // With no file being edited there is nothing to resolve, so the edit ends at once.
      return true;
    } else {
      try {
        String text = textField.getText();
        if (file.getType().equals(FileType.FOLDER)) {
          // A trailing "/" is added for folders, so typing "docs" for a folder resolves "docs/".
          text = text + "/";
        }
        // A file with no parent is resolved through its file system; any other file is resolved
        // relative to its parent folder, so the new name stays in the same directory.
        if (file.getParent() == null) {
          newFile = file.getFileSystem().resolveFile(text);
        } else {
          newFile = file.getParent().resolveFile(text);
        }
      } catch (FileSystemException e) {
        // If resolving fails, the error is logged and newFile keeps its earlier value, normally
        // null, before the edit still ends.
        log.error("Failed to resolve new file.", e);
      }
      // super.stopCellEditing notifies the editor's listeners, which can read getNewFile at that
      // point; the fields are cleared right after, so reading them later gives null.
      boolean ok = super.stopCellEditing();
      newFile = null;
      file = null;
      return ok;
    }
  }

  public FileObject getFile() {
    return file;
  }

}
