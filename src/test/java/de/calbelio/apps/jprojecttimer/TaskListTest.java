/*
 * Checks TaskList scheduling, the repair of dependents when a task is removed, cycle detection
 * through chains, and reading the line format into a list that already holds tasks. task() builds
 * each task with its own dependency list and appends it to the given list.
 */
package de.calbelio.apps.jprojecttimer;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

public class TaskListTest {

  static Task task (TaskList list, String name, int length, Task[] dependencies) {
    TaskList d = new TaskList();
    // Dependencies go into a fresh TaskList owned by the new task.
    for (int i = 0; i < dependencies.length; i++) d.addElement(dependencies[i]);
    Task t = new Task(name, length, 0, d);
    list.addElement(t);
    return t;
  }

  @Test public void scheduleFollowsTheLongestBranchAndRemovalRepairsDependents () {
    TaskList list = new TaskList();
    Task a = task(list, "A", 3, new Task[0]);
    Task b = task(list, "B", 2, new Task[] {a});
    Task c = task(list, "C", 4, new Task[] {a});
    Task d = task(list, "D", 1, new Task[] {b, c});
    list.recalculate();
    // A runs 0–3, B 3–5 and C 3–7, so D starts at 7 and ends at 8.
    assertEquals(8, list.projectEnd());
    assertEquals(7, c.getEnd());

    // D inherits C's dependency A after B. D then starts at max(5, 3) = 5 and ends at 6.
    assertTrue(list.removeElement(c));
    assertEquals(2, d.getDependencies().size());
    assertSame(b, d.getDependencies().elementAt(0));
    assertSame(a, d.getDependencies().elementAt(1));
    list.recalculate();
    assertEquals(6, list.projectEnd());
  }

  @Test public void checkRecursionFindsCyclesThroughChains () {
    TaskList list = new TaskList();
    Task a = task(list, "A", 1, new Task[0]);
    Task b = task(list, "B", 1, new Task[] {a});
    Task c = task(list, "C", 1, new Task[] {b});
    assertTrue(c.checkRecursion(a));
    // A task counts as reaching itself.
    assertTrue(a.checkRecursion(a));
    // The direction matters: A has no dependencies, so it reaches nothing but itself.
    assertFalse(a.checkRecursion(c));
  }

  @Test public void readFromStreamAppendsWithIdsCountedFromTheFirstTaskRead () throws Exception {
    TaskList list = new TaskList();
    Task old = task(list, "old", 5, new Task[0]);
    // Each block holds an id, name, length, completion and dependency ids; Y's dependency line is
    // empty. X's "1" refers to Y, the second task read, even though "old" already sits at index 0.
    String file = "<task>\n0\nX\n2\n50\n1\n</task>\n<task>\n1\nY\n3\n0\n\n</task>\n";
    list.readFromStream(new BufferedReader(new StringReader(file)));
    assertEquals(3, list.size());
    Task x = (Task)list.elementAt(1);
    Task y = (Task)list.elementAt(2);
    assertEquals("X", x.getName());
    assertEquals(50, x.getCompletion());
    assertSame(y, x.getDependencies().elementAt(0));
    assertEquals(0, y.getDependencies().size());

    list.removeElement(old);
    list.recalculate();
    // Y runs 0–3 and X 3–5, so the project ends at 5.
    assertEquals(5, list.projectEnd());
    // Tasks just read count as saved; any setter marks them changed again.
    assertFalse(list.needsToBeSaved());
    x.setCompletion(60);
    assertTrue(list.needsToBeSaved());
  }
}
