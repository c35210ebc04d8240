/*
 * Holds one task and computes its start lazily. The dirty flag marks a start that must be
 * recomputed, and the changed flag marks data not yet saved. Setters that affect scheduling set
 * both flags; setName and setCompletion set only changed. calculate() walks the dependencies depth
 * first and reuses the starts of tasks that are already clean.
 */
package de.calbelio.apps.jprojecttimer;

import java.util.Iterator;

/**
 * One task of a project: a name, a length, a completion in percent and the tasks it depends on.
 * It starts when the last of its dependencies ends.
 */
class Task {
  String   name;
  int      length;
  int      completion;
  TaskList dependencies;
  /**
   * This value is valid only while dirty is false; getEnd reads it without calculating.
   */
  int      start;
  /** Start has to be calculated again. */
  boolean  dirty = true;
  /** Changed since the last save. */
  boolean  changed = true;

  Task (String name, int length, int completion, TaskList dependencies) {
    this.name = name;
    this.length = length;
    this.completion = completion;
    this.dependencies = dependencies;
  }

  public String getName () {
    return name;
  }

  public void setName (String name) {
    this.name = name;
    changed = true;
  }

  public int getLength () {
    return length;
  }

  public void setLength (int length) {
    this.length = length;
    changed = true;
    dirty = true;
  }

  public int getCompletion () {
    return completion;
  }

  public void setCompletion (int completion) {
    this.completion = completion;
    changed = true;
  }

  public TaskList getDependencies () {
    return dependencies;
  }

  public void setDependencies (TaskList dependencies) {
    this.dependencies = dependencies;
    changed = true;
    dirty = true;
  }

  public boolean needsToBeSaved () {
    return changed;
  }

  public void hasBeenSaved () {
    changed = false;
  }

  public boolean isDirty () {
    return dirty;
  }

  /**
   * Marks for recalculation only; the task does not count as changed for saving.
   */
  public void tagAsDirty () {
    dirty = true;
  }

  /**
   * A dirty task calculates its dependencies first and starts at the latest end among them, or at
   * 0 without dependencies.
   */
  public void calculate () {
    // A clean task keeps its cached start, so a dependency shared by several tasks is computed
    // once per pass. For example, with A(3), B(2) after A and C(4) after A, A ends at 3, so B
    // starts at 3 and C starts at 3.
    if (!dirty) return;
    start = 0;
    Iterator i = dependencies.iterator();
    while (i.hasNext()) {
      Task t = (Task)i.next();
      // The dependencies must form no cycle, or this recursion never ends; checkRecursion can test
      // for one.
      t.calculate();
      if (t.getEnd() > start) start = t.getEnd();
    }
    dirty = false;
  }

  public int getEnd () {
    // For example, start 3 and length 4 give an end of 7.
    return start + length;
  }

  /**
   * True when this task is t or depends on t through any chain of dependencies.
   */
  public boolean checkRecursion (Task t) {
    // Compares by identity, so a different task with equal fields does not match.
    if (this == t) return true;
    Iterator i = dependencies.iterator();
    while (i.hasNext()) {
      if (((Task)i.next()).checkRecursion(t)) return true;
    }
    return false;
  }

  public String toString () {
    return name;
  }
}
