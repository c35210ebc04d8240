/*
 * A modal dialog that edits one task's name, duration, completion percentage and predecessors. The
 * constructor builds a list of every other task, preselects the current predecessors, lays out the
 * form and shows it. Because the dialog is modal, the constructor does not return until the dialog
 * is hidden. OK writes the form back into the task through saveValues before hiding; Cancel hides
 * without touching the task.
 */
package de.calbelio.apps.jprojecttimer;

import de.calbelio.util.Resource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class TaskEditDialog extends JDialog implements ActionListener {
  /**
   * The task being edited; saveValues writes into it directly.
   */
  Task      t;
  /**
   * The full task list; it is read only in the constructor, to fill the predecessor list.
   */
  TaskList  tasks;
  JTextField name, length, completion;
  JList      list;

  final static String OK_BUTTON = "ok";
  final static String CANCEL_BUTTON = "cancel";
  
  TaskEditDialog (JFrame owner, TaskList tasks, Task t) {
    super (owner, Resource.get("editTaskDialogTitle"), true);
    this.t = t;
    this.tasks = tasks;

    // The edited task is removed from the choices so it cannot be picked as its own predecessor.
    Vector showedList = new Vector(tasks);
    showedList.removeElement(t);
    list = new JList(showedList);
    // The prototype fixes the cell size from one twenty-character string instead of measuring
    // every task.
    list.setPrototypeCellValue("ABCDEFGHIJKLMNOPQRST");
    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    
    // the list does not contain the edited task, so its indices
    // have to be taken from the shown list
    Enumeration e = t.getDependencies().elements();
    while (e.hasMoreElements()) {
      // Each dependency is looked up by position in showedList, which matches the JList model, not
      // in tasks, where positions after the edited task are shifted by one.
      int i = showedList.indexOf(e.nextElement());
      list.addSelectionInterval(i, i);
    }
    
    Component contents = createComponents ();
    getContentPane ().add (contents, BorderLayout.CENTER);
    pack ();
    // This call blocks until OK or Cancel hides the modal dialog.
    setVisible (true);
  }
  
  // Implement ActionListener
	public void actionPerformed (ActionEvent e) {
		// The values are saved before hiding, so a recursion warning from saveValues appears while
		// the dialog is still open.
		if (e.getActionCommand ().equals (OK_BUTTON)) {
      saveValues ();
			hide();
		}
		if (e.getActionCommand ().equals (CANCEL_BUTTON))
			hide();
	}
  
  /**
   * This sets only grid position, span and weights; fill and anchor keep whatever the previous
   * component set, so every caller resets them afterwards.
   */
  void buildConstraints (GridBagConstraints gbc, 
                         int gx, int gy, 
                         int gw, int gh, 
                         int wx, int wy) {
    gbc.gridx      = gx;
    gbc.gridy      = gy;
    gbc.gridwidth  = gw;
    gbc.gridheight = gh;
    gbc.weightx    = wx;
    gbc.weighty    = wy;
  }
  
  Component createComponents () {
    GridBagLayout      gridbag = new GridBagLayout ();
    GridBagConstraints constraints = new GridBagConstraints ();

    JPanel panel = new JPanel (gridbag);
    
    // The labels for the various fields
    buildConstraints (constraints, 0,0, 1,1, 10,40);
    constraints.fill   = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    JLabel label_task = new JLabel (" "+Resource.get("task")+": ");
    gridbag.setConstraints (label_task, constraints);
    panel.add (label_task);

    
    buildConstraints (constraints, 0,1, 1,1, 10,40);
    constraints.fill   = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    JLabel label_duration = new JLabel (" "+Resource.get("duration")+": ");
    gridbag.setConstraints (label_duration, constraints);
    panel.add (label_duration);

    buildConstraints (constraints, 0,2, 1,1, 10,40);
    constraints.fill   = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.SOUTHEAST;
    JLabel label_completion = new JLabel (" "+Resource.get("finished")+" %: ");
    gridbag.setConstraints (label_completion, constraints);
    panel.add (label_completion);

    buildConstraints (constraints, 0,3, 1,1, 10,40);
    constraints.fill   = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.SOUTHEAST;
    JLabel label_predecessors = new JLabel (" "+Resource.get("predecessors")+": ");
    gridbag.setConstraints (label_predecessors, constraints);
    panel.add (label_predecessors);
    
    
    // The text fields
    buildConstraints (constraints, 1,0, 1,1, 90,0);
    constraints.fill   = GridBagConstraints.HORIZONTAL;
    name = new JTextField (t.getName());
    gridbag.setConstraints (name, constraints);
    panel.add (name);
    
    buildConstraints (constraints, 1,1, 1,1, 90,0);
    constraints.fill   = GridBagConstraints.HORIZONTAL;
    length = new JTextField (Integer.toString(t.getLength()));
    gridbag.setConstraints (length, constraints);
    panel.add (length);
    
    buildConstraints (constraints, 1,2, 1,1, 90,0);
    constraints.fill   = GridBagConstraints.HORIZONTAL;
    completion = new JTextField (Integer.toString(t.getCompletion()));
    gridbag.setConstraints (completion, constraints);
    panel.add (completion);

    // The JList
    buildConstraints (constraints, 1,3, 1,1, 90,0);
    constraints.fill   = GridBagConstraints.HORIZONTAL;
    JScrollPane listScrollPane = new JScrollPane(list);
    gridbag.setConstraints (listScrollPane, constraints);
    panel.add (listScrollPane);
    
    // The buttons
    JPanel buttons = new JPanel ();
   
    JButton ok = new JButton(Resource.get("okButton"));
    ok.setActionCommand(OK_BUTTON);
    ok.addActionListener(this);
    buttons.add(ok);

    JButton cancel = new JButton(Resource.get("cancelButton"));
    cancel.setActionCommand(CANCEL_BUTTON);
    cancel.addActionListener(this);
    buttons.add(cancel);

    // The button row spans both columns and is centred below the form.
    buildConstraints (constraints, 0,4, 2,1, 10,40);
    constraints.fill   = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints (buttons, constraints);
    panel.add (buttons);

    return panel;
  }

  /**
   * Every field is written, even when unchanged, so the task's setters run on each OK.
   */
  void saveValues () {
    
    try {
      // Text that is not an integer, including an empty field, is stored as 0 rather than
      // rejected; "12" gives 12 and "12h" gives 0.
      t.setLength (Integer.parseInt(length.getText()));
    } catch (NumberFormatException e) {
      t.setLength (0);
    }
    
    try {
      t.setCompletion (Integer.parseInt(completion.getText()));
    } catch (NumberFormatException e) {
      t.setCompletion (0);
    }

    t.setName (name.getText());
    
    // Indices refer to the JList model, which is showedList without the edited task, so elements
    // are fetched from that model rather than from tasks.
    int[] indices = list.getSelectedIndices();
    TaskList newDependencies = new TaskList();
    for (int i = 0; i < indices.length; i++) {
      Task element = (Task)list.getModel().getElementAt(indices[i]);
      // A selected task is rejected, with a warning, when its checkRecursion(t) returns true. Each
      // rejected task raises its own dialog, and the remaining selections are still saved.
      if (element.checkRecursion(t)) {
        JOptionPane.showMessageDialog(this,
                                      element.getName()
                                      +": "
                                      +Resource.get("recursionWarning"),
                                      Resource.get("warningDialogTitle"),
                                      JOptionPane.WARNING_MESSAGE);
      }
      else {
        newDependencies.addElement(element);
      }
    }
    // The predecessor set is replaced wholesale; tasks that were deselected are dropped.
    t.setDependencies(newDependencies);
  }
}
