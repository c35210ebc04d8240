/*
 * A read-only Swing table model that shows one row per task in a TaskList, reading the list live
 * on every call. Rows are numbered from 1, and predecessors appear as those 1-based row numbers.
 */
package de.calbelio.apps.jprojecttimer;

import de.calbelio.util.Resource;

import java.util.Enumeration;

import javax.swing.table.AbstractTableModel;

public class TaskListTableModel extends AbstractTableModel {
  TaskList tasks;
  static final String[] COLUMN_NAMES = { Resource.get("no."),
                                        Resource.get("task"),
                                        Resource.get("duration"),
                                        Resource.get("predecessors"),
                                        "%" };
  
  public TaskListTableModel (TaskList tasks) {
    this.tasks = tasks;
  }
  
  /**
   * The class comes from row 0's value, so column 3 reports String; an empty list reports Object.
   */
  public Class getColumnClass (int column) {
    // An empty list falls back to the superclass instead of reading row 0.
    if (getRowCount() == 0) return super.getColumnClass(column);
    return getValueAt(0,column).getClass();
  }

  public int getColumnCount() {
    return COLUMN_NAMES.length;
  }

  public String getColumnName (int column) {
    return COLUMN_NAMES[column];
  }

  public int getRowCount () {
    return tasks.size();
  }
  
  public Object getValueAt (int row, int column) {
    // Rows past the list's end give null rather than an exception, since the table may ask while
    // the list shrinks.
    if (row >= tasks.size()) return null;
    switch (column) {
      case 0: return new Integer(row+1);
      case 1: return  ((Task)tasks.elementAt(row)).getName();
      case 2: return new Integer(((Task)tasks.elementAt(row)).getLength());
      case 3: { 
        String s = null;
        Enumeration e = ((Task)tasks.elementAt(row)).getDependencies().elements();
        while (e.hasMoreElements()) {
          Task dependency = (Task)e.nextElement();
          if (s == null) {
            // The row number of a predecessor is its position in the whole list plus one, so a
            // task depending on the first and third tasks shows "1, 3"; a task with no
            // predecessors shows "-".
            s = Integer.toString(tasks.indexOf(dependency)+1);
          }
          else {
            s += ", " + (tasks.indexOf(dependency)+1);
          }
        }
        if (s == null) return "-";
        else           return s;
      }
      case 4: return new Integer(((Task)tasks.elementAt(row)).getCompletion());
      default: return null;
    }
  }

  public boolean isCellEditable (int row, int column) {
    // All cells are read-only; changes go through TaskEditDialog instead.
    return false;
  }

}
