/*
 * Shows a project's tasks in a table with the computed project end below it, and runs every menu
 * job: new, open, save, save as, exit, and add, edit or delete a task. Each menu item carries a
 * command string that actionPerformed routes to one job method. Every job that changes the list
 * ends in update(), which recalculates starts before the table and label are refreshed. Whether
 * anything is unsaved comes from the tasks' own flags plus the deleted field, and mayDiscard()
 * asks before new, open or exit drops it. The file format is chosen by name: ".xml" means XML,
 * anything else the line format.
 */
package de.calbelio.apps.jprojecttimer;

import de.calbelio.util.Resource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Main window: the task table, the project end below it and a menu for every job.
 */
public class MainFrame extends JFrame implements ActionListener {
  static final String RESOURCE_FILE = "de.calbelio.apps.jprojecttimer.messages";

  TaskList           tasks = new TaskList();
  TaskListTableModel model = new TaskListTableModel(tasks);
  JTable             table = new JTable(model);
  JLabel             end = new JLabel();
  /** The file of the current project; null until it is saved or opened. */
  File               file;
  /** A deleted task leaves no task that needs saving, so deletions are counted here. */
  boolean            deleted;

  /**
   * The resource file must be set before the frame is built, because the constructor reads every
   * title and menu text through Resource.get.
   */
  public static void main (String[] args) {
    Resource.setResourceFile(RESOURCE_FILE);
    new MainFrame().setVisible(true);
  }

  MainFrame () {
    super(Resource.get("mainWindowTitle"));
    // Single selection means editTask and deleteTask act on exactly the one row that
    // getSelectedRow returns.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
    getContentPane().add(end, BorderLayout.SOUTH);

    JMenuBar bar = new JMenuBar();
    JMenu menu = new JMenu(Resource.get("fileMenu"));
    addItem(menu, "new");
    addItem(menu, "open");
    addItem(menu, "save");
    addItem(menu, "saveAs");
    addItem(menu, "exit");
    bar.add(menu);
    menu = new JMenu(Resource.get("taskMenu"));
    addItem(menu, "addTask");
    addItem(menu, "editTask");
    addItem(menu, "deleteTask");
    bar.add(menu);
    setJMenuBar(bar);

    // Closing the window has to go through exit(), which can refuse when the user declines to drop
    // unsaved work; the default close operation would never ask.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing (WindowEvent e) {
        exit();
      }
    });
    setSize(500, 300);
    // Fills the project end label before the window is first shown, even for an empty list.
    update();
  }

  /**
   * The command is also the resource key of the item's text.
   */
  void addItem (JMenu menu, String command) {
    JMenuItem item = new JMenuItem(Resource.get(command));
    item.setActionCommand(command);
    item.addActionListener(this);
    menu.add(item);
  }

  public void actionPerformed (ActionEvent e) {
    String c = e.getActionCommand();
    // The commands are distinct, so at most one branch runs, and an unknown command does nothing.
    if (c.equals("new"))        newProject();
    if (c.equals("open"))       open();
    if (c.equals("save"))       save();
    if (c.equals("saveAs"))     saveAs();
    if (c.equals("exit"))       exit();
    if (c.equals("addTask"))    addTask();
    if (c.equals("editTask"))   editTask();
    if (c.equals("deleteTask")) deleteTask();
  }

  /**
   * Brings the table and the project end up to date after a change.
   */
  void update () {
    // Starts must be recalculated first, or the table and projectEnd() would show stale values.
    tasks.recalculate();
    model.fireTableDataChanged();
    end.setText(" " + Resource.get("projectEnd") + ": " + tasks.projectEnd());
  }

  void addTask () {
    // A new task has length 0, completion 0 and no dependencies. It is added and shown before the
    // dialog opens, and the second update shows whatever the dialog changed.
    Task t = new Task(Resource.get("newTask"), 0, 0, new TaskList());
    tasks.addElement(t);
    update();
    new TaskEditDialog(this, tasks, t);
    update();
  }

  void editTask () {
    int row = table.getSelectedRow();
    // -1 means no row is selected, and then nothing happens.
    if (row == -1) return;
    // The table row is used directly as the list index, so rows must keep list order.
    new TaskEditDialog(this, tasks, (Task)tasks.elementAt(row));
    update();
  }

  void deleteTask () {
    int row = table.getSelectedRow();
    if (row == -1) return;
    tasks.removeElementAt(row);
    // A removed task leaves no task flagged as changed, so without this flag mayDiscard would drop
    // an unsaved deletion without asking.
    deleted = true;
    update();
  }

  /**
   * True when there is nothing unsaved, or the user agrees to drop it.
   */
  boolean mayDiscard () {
    // Right after a successful open or save, deleted is false and no task needs saving, so no
    // dialog appears.
    if (!deleted && !tasks.needsToBeSaved()) return true;
    return JOptionPane.showConfirmDialog(this,
                                         Resource.get("discardQuestion"),
                                         Resource.get("warningDialogTitle"),
                                         JOptionPane.YES_NO_OPTION)
      == JOptionPane.YES_OPTION;
  }

  void newProject () {
    if (!mayDiscard()) return;
    tasks.removeAllElements();
    file = null;
    deleted = false;
    update();
  }

  void open () {
    if (!mayDiscard()) return;
    // The chooser starts at the current file; while file is null it opens in the default
    // directory.
    JFileChooser chooser = new JFileChooser(file);
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      open(chooser.getSelectedFile());
    }
  }

  /**
   * Replaces the current project; a name ending in .xml is read as XML, any other in the line
   * format.
   */
  void open (File f) {
    // Reading into a separate list means a failed read leaves the current project untouched.
    TaskList read = new TaskList();
    try {
      if (f.getName().endsWith(".xml")) {
        // Expects the "tasklist" child under the root element.
        read.readFromXml(new SAXBuilder().build(f).getRootElement().getChild("tasklist"));
      }
      else {
        BufferedReader in = new BufferedReader(new FileReader(f));
        read.readFromStream(in);
        in.close();
      }
    } catch (Exception e) {
      showError(e);
      return;
    }
    // The list is refilled in place rather than replaced, because the table model was built around
    // this same tasks instance.
    tasks.removeAllElements();
    tasks.addAll(read);
    file = f;
    deleted = false;
    update();
  }

  void save () {
    // Without a remembered file, the user is asked for one.
    if (file == null) saveAs();
    else              save(file);
  }

  void saveAs () {
    JFileChooser chooser = new JFileChooser(file);
    if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      save(chooser.getSelectedFile());
    }
  }

  /**
   * A name ending in .xml is written as XML, any other in the line format.
   */
  void save (File f) {
    try {
      PrintStream out = new PrintStream(new FileOutputStream(f));
      // Uses the same suffix rule as open(File), so a saved file is read back in the format it was
      // written in.
      if (f.getName().endsWith(".xml")) {
        Element root = new Element("project");
        tasks.addToXmlElement(root);
        new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
      }
      else {
        tasks.writeToStream(out);
      }
      out.close();
    } catch (Exception e) {
      showError(e);
      return;
    }
    // The project is marked saved only after writing succeeds; after an error it stays unsaved, so
    // mayDiscard still asks.
    tasks.hasBeenSaved();
    file = f;
    deleted = false;
  }

  void showError (Exception e) {
    JOptionPane.showMessageDialog(this,
                                  Resource.get("fileError") + ": " + e.getMessage(),
                                  Resource.get("warningDialogTitle"),
                                  JOptionPane.ERROR_MESSAGE);
  }

  void exit () {
    if (!mayDiscard()) return;
    // If the user declines, the frame stays open; otherwise the whole VM ends.
    dispose();
    System.exit(0);
  }
}
