/*
 * Opens a small window showing a five-row table held in a SortableDataVector, sorted first by a
 * date column and then by a string column. A button flips between ascending and descending order
 * and sorts again, so two-key sorting can be checked by eye.
 */
package com.sshtools.adjuva.client.files;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class MultipleColumnSortTest{
  MultipleColumnSortTest(){
    JFrame frame = new JFrame("MultipleColumnSortTest");
    frame.setBounds(10, 10, 750, 550);
    Vector fieldNames = new Vector();
    fieldNames.add("Dates");
    fieldNames.add("Strings");
    Vector dataVector = new Vector();
    for(int i = 0; i<5; i++){
      Vector row = new Vector();
      // All rows get the current time, so the dates are nearly or exactly equal and the second
      // sort key often decides the order.
      row.add(new Date());
      // i % 2 gives "abc0", "abc1", "abc0", "abc1", "abc0", so the string column has repeats to
      // sort on.
      row.add("abc"+(i%2));
      dataVector.add(row);
    }
    final SortableDataVector tableModel = new SortableDataVector(dataVector, fieldNames);
    // Sort priority lists column indexes in order: column 0 (Dates) first, then column 1 (Strings)
    // to break ties.
    int[] sortIndices = new int[2];
    sortIndices[0] = 0;
    sortIndices[1] = 1;
    tableModel.setSortPriority(sortIndices);
    JTable table = new JTable(tableModel);
    JScrollPane scrollpane = new JScrollPane(table);
    frame.getContentPane().add(scrollpane);

    JButton button = new JButton("Sort Data");
    frame.getContentPane().add(button, BorderLayout.SOUTH);
    button.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        // Each click reverses the current direction before sorting, so clicks alternate between
        // ascending and descending.
        tableModel.setAscendingOrder(!tableModel.isAscendingOrder());
        tableModel.sort();
      }
    });

    frame.setVisible(true);
  }

  public static void main(String[] args) {
    new MultipleColumnSortTest();
  }
}
