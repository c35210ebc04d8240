/*
 * Drives MainFrame's job methods directly, as its menu would. A modal dialog blocks the calling
 * thread until it closes, so each test first starts a polling thread with whenShown; that thread
 * answers the dialog on the event thread once it appears. sample() builds a four-task project
 * whose project end is 8. The tests check table cells, the project end label, round trips in both
 * file formats, and that new asks before dropping a deletion.
 */
package de.calbelio.apps.jprojecttimer;

import static org.junit.Assert.*;

import de.calbelio.util.Resource;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window's jobs, called as its menu calls them; modal dialogs are answered from another thread.
 */
public class MainFrameTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @BeforeClass public static void resources () {
    // Set before any frame is built, since the constructor reads its texts through Resource.
    Resource.setResourceFile(MainFrame.RESOURCE_FILE);
  }

  interface Answer { void answer (Window w); }

  /**
   * Waits for a showing window of the given class and answers it on the event thread.
   */
  static void whenShown (final Class type, final Answer answer) {
    // Polls from its own thread, because the test thread is blocked inside the dialog call that
    // opens the window.
    Thread t = new Thread() {
      public void run () {
        while (true) {
          Window[] windows = Window.getWindows();
          for (int i = 0; i < windows.length; i++) {
            final Window w = windows[i];
            // Requiring isShowing skips windows that exist but are not visible, such as an
            // earlier, closed dialog of the same class.
            if (type.isInstance(w) && w.isShowing()) {
              // Swing components are changed only on the event thread; a modal dialog keeps
              // dispatching events while it blocks.
              SwingUtilities.invokeLater(() -> answer.answer(w));
              return;
            }
          }
          try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
      }
    };
    // A daemon thread cannot keep the VM alive if no window ever appears; the test timeout then
    // reports the failure.
    t.setDaemon(true);
    t.start();
  }

  static void press (Window w, String button) {
    ((TaskEditDialog)w).actionPerformed(new ActionEvent(w, ActionEvent.ACTION_PERFORMED, button));
  }

  static void confirm (final int option) {
    // The confirm dialog's option pane is the first component of its content pane; setting its
    // value closes the dialog, and showConfirmDialog returns that option.
    whenShown(JDialog.class, w -> ((JOptionPane)((JDialog)w).getContentPane().getComponent(0))
                                    .setValue(new Integer(option)));
  }

  /** A(2), B(3) after A, C(4), D(4) after A and C. */
  static MainFrame sample () {
    MainFrame frame = new MainFrame();
    Task a = new Task("A", 2, 10, new TaskList());
    Task b = new Task("B", 3, 0, new TaskList());
    Task c = new Task("C", 4, 50, new TaskList());
    Task d = new Task("D", 4, 0, new TaskList());
    b.getDependencies().addElement(a);
    d.getDependencies().addElement(a);
    d.getDependencies().addElement(c);
    frame.tasks.addElement(a);
    frame.tasks.addElement(b);
    frame.tasks.addElement(c);
    frame.tasks.addElement(d);
    frame.update();
    return frame;
  }

  @Test(timeout = 20000) public void addAndEditThroughTheDialog () {
    MainFrame frame = new MainFrame();
    // On the empty table, column 2 reports Object; once rows exist it reports Integer.
    assertEquals(Object.class, frame.table.getColumnClass(2));
    whenShown(TaskEditDialog.class, w -> {
      ((TaskEditDialog)w).name.setText("Design");
      ((TaskEditDialog)w).length.setText("5");
      press(w, TaskEditDialog.OK_BUTTON);
    });
    frame.addTask();
    whenShown(TaskEditDialog.class, w -> {
      ((TaskEditDialog)w).length.setText("2");
      ((TaskEditDialog)w).list.setSelectedIndex(0);
      press(w, TaskEditDialog.OK_BUTTON);
    });
    frame.addTask();
    assertEquals(2, frame.model.getRowCount());
    assertEquals("Design", frame.model.getValueAt(0, 1));
    // Dependencies appear as one-based row numbers. Design ends at 5, and the new task of length 2
    // starts at 5, so the project ends at 7.
    assertEquals("1", frame.model.getValueAt(1, 3));
    assertTrue(frame.end.getText().endsWith(": 7"));
    assertEquals(Integer.class, frame.table.getColumnClass(2));

    frame.table.setRowSelectionInterval(0, 0);
    whenShown(TaskEditDialog.class, w -> {
      ((TaskEditDialog)w).name.setText("Changed");
      // Cancel discards the typed name, so the row keeps "Design".
      press(w, TaskEditDialog.CANCEL_BUTTON);
    });
    frame.editTask();
    assertEquals("Design", frame.model.getValueAt(0, 1));

    frame.table.setRowSelectionInterval(0, 0);
    whenShown(TaskEditDialog.class, w -> {
      ((TaskEditDialog)w).length.setText("1");
      press(w, TaskEditDialog.OK_BUTTON);
    });
    frame.editTask();
    // With Design at length 1, the second task starts at 1 and ends at 3.
    assertTrue(frame.end.getText().endsWith(": 3"));
  }

  @Test(timeout = 20000) public void saveAndOpenBothFormats () {
    String[] names = { "p.xml", "p.txt" };
    for (int n = 0; n < names.length; n++) {
      File f = new File(folder.getRoot(), names[n]);
      MainFrame frame = sample();
      // Writes the file once in each format, then reads it into a new frame and compares all five
      // columns of every row.
      frame.save(f);
      assertFalse(frame.tasks.needsToBeSaved());

      MainFrame opened = new MainFrame();
      opened.open(f);
      assertEquals(4, opened.model.getRowCount());
      for (int row = 0; row < 4; row++) {
        for (int column = 0; column < 5; column++) {
          assertEquals(frame.model.getValueAt(row, column), opened.model.getValueAt(row, column));
        }
      }
      // D depends on rows 1 and 3; C has no dependencies and shows "-".
      assertEquals("1, 3", opened.model.getValueAt(3, 3));
      assertEquals("-", opened.model.getValueAt(2, 3));
      assertTrue(opened.end.getText().endsWith(": 8"));
      assertFalse(opened.tasks.needsToBeSaved());
    }
  }

  @Test(timeout = 20000) public void deleteRepairsPredecessorsAndAsksBeforeDropping () {
    MainFrame frame = sample();
    // Saved first so that open() below has a file to read.
    frame.save(new File(folder.getRoot(), "p.txt"));
    frame.table.setRowSelectionInterval(2, 2);
    // Deleting C (row 2) leaves D depending only on A, so D runs from 2 to 6.
    frame.deleteTask();
    assertEquals(3, frame.model.getRowCount());
    assertEquals("1", frame.model.getValueAt(2, 3));
    assertTrue(frame.end.getText().endsWith(": 6"));

    // The answer is queued before the call, because newProject blocks on the question. NO keeps
    // all three rows.
    confirm(JOptionPane.NO_OPTION);
    frame.newProject();
    assertEquals(3, frame.model.getRowCount());
    confirm(JOptionPane.YES_OPTION);
    frame.newProject();
    assertEquals(0, frame.model.getRowCount());
    // nothing unsaved now, so no question: a dialog here would time out
    frame.open(new File(folder.getRoot(), "p.txt"));
    frame.newProject();
    assertEquals(0, frame.model.getRowCount());
  }
}
