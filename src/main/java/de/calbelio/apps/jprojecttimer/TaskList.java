/*
 * A Vector of Task objects that saves and loads a project, computes dependency-derived values and
 * keeps dependencies consistent on removal. On disk each dependency is stored as a position in
 * this list, and loading maps those positions back to Task objects in a second pass. The two save
 * formats, a line stream and a JDOM tree, carry the same fields. Removing a task rewires the tasks
 * that depended on it to the removed task's own predecessors.
 */
package de.calbelio.apps.jprojecttimer;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Element;

class TaskList extends Vector {
  
  /**
   * Unlike Vector.addAll, elements already present (by equals) are skipped. The method returns
   * true even when nothing was added.
   */
  public boolean addAll (Collection c) {
    Iterator i = c.iterator();
    while (i.hasNext()) {
      Object o = i.next();
      if (indexOf(o) == -1) add(o);
    }
    return true;
  }
  
  /**
   * Produces a tasklist element with one task child per entry. Each dependency is written as its
   * indexOf position in this list, so the list must contain every referenced task for the ids to
   * resolve on load.
   */
  public void addToXmlElement (Element aElement) {
    Element tasklist = new Element("tasklist");
    aElement.addContent(tasklist);
    int id=0;
    Iterator taskIterator = this.iterator();
    while (taskIterator.hasNext()) {
      Task aTask = (Task)taskIterator.next();
      Element taskElement = new Element("task");
      tasklist.addContent(taskElement);
      taskElement.addContent(new Element("id").addContent(String.valueOf(id)));
      taskElement.addContent(new Element("length").addContent(String.valueOf(aTask.getLength())));
      taskElement.addContent(new Element("name").addContent(String.valueOf(aTask.getName())));
      taskElement.addContent(new Element("completion").addContent(String.valueOf(aTask.getCompletion())));
      Element dependencies = new Element("dependencies");
      taskElement.addContent(dependencies);
      Iterator dependencyIterator = aTask.getDependencies().iterator();
      while (dependencyIterator.hasNext()) {
        Element depend = new Element("id");
        depend.addContent(String.valueOf(indexOf(dependencyIterator.next())));
        dependencies.addContent(depend);
      }
      id++;
    }
  }
  
  /**
   * The result holds each task whose dependency list contains t, in list order; it is empty when
   * nothing depends on t.
   */
  public TaskList dependingOn (Task t) {
    TaskList v = new TaskList();

    Iterator i = this.iterator();
    while (i.hasNext()) {
      Task t2 = (Task)i.next();

      if (t2.getDependencies().indexOf(t) != -1) {
        v.add(t2);
      }
    }
    return v;
  }

  public void hasBeenSaved () {
    Iterator i = this.iterator();
    while (i.hasNext()) {
      ((Task)i.next()).hasBeenSaved();
    }
  }
  
  /**
   * True as soon as any one task reports unsaved changes; false for an empty list.
   */
  public boolean needsToBeSaved () {
    Iterator i = this.iterator();
    while (i.hasNext()) {
      if (((Task)i.next()).needsToBeSaved()) return true;
    }
    return false;
  }

  /**
   * The latest getEnd over all tasks, starting from 0, so an empty list gives 0.
   */
  public int projectEnd () {
    int end = 0;
    Iterator i = this.iterator();
    while (i.hasNext()) {
      int l = ((Task)i.next()).getEnd();
      if (l > end) end = l;
    }
    return end;
  }
  
  /**
   * Reads blocks of seven lines per task: "<task>", an id, the name, the length, the completion,
   * space-separated dependency ids, and a closing line. Reading stops at the first line that is
   * not "<task>", including end of stream.
   */
  public void readFromStream (BufferedReader in) 
  throws IOException {

    int first = size(); // the index in the super class
                        // where to start adding tasks.
    Vector dependencyIds = new Vector();
    
    try {
      String s;
      
      while ("<task>".equals (s = in.readLine())) {
        // The stored id is parsed only for validation and then discarded; a non-numeric id aborts
        // the load with NumberFormatException.
        Integer.parseInt(in.readLine());
        String name = in.readLine();
        int length = Integer.parseInt(in.readLine());
        int completion = Integer.parseInt(in.readLine());
        this.addElement(new Task(name,
                                 length,
                                 completion,
                                 new TaskList()));
        
        Vector v = new Vector();

        StringTokenizer st = new StringTokenizer(in.readLine());
        while (st.hasMoreTokens()) {
          v.addElement (new Integer(st.nextToken()));
        }
        // Dependency ids are collected first and resolved after the loop, because a task may
        // depend on one that appears later in the stream.
        dependencyIds.addElement(v);
        in.readLine(); 
        // throw away the </task> after each <task>
      }
    } catch (EOFException e) { 
      System.err.println(e);
    }
    // Ids are positions relative to first, so loading into a list that already holds 3 tasks turns
    // dependency id 1 into elementAt(4).
    int i = 0;
    Iterator dependencyIdsIterator = dependencyIds.iterator();
    while (dependencyIdsIterator.hasNext()) {
      Vector v = (Vector)dependencyIdsIterator.next();
      TaskList t = new TaskList();
      Iterator idIterator = v.iterator();
      while (idIterator.hasNext()) {
        t.addElement(this.elementAt(first+((Integer)idIterator.next()).intValue()));
      }
      ((Task)(this.elementAt(first+i))).setDependencies(t);
      ((Task)(this.elementAt(first+i))).hasBeenSaved();
      i++;
    }
  }
  
  /**
   * Loads tasks in the same two passes as readFromStream. Any exception is printed and swallowed,
   * so a failed load can leave the tasks read so far in the list without their dependencies set.
   */
  public void readFromXml (Element tasklist) {
    try {
      List aList = tasklist.getChildren("task");
      int first = size();
      Vector dependencyIds = new Vector();   
      Iterator i = aList.iterator();
      while (i.hasNext()) {
        Element taskElement = (Element)i.next();
        Integer.parseInt(taskElement.getChildText("id"));
        String name = taskElement.getChildText("name");
        int length = Integer.parseInt(taskElement.getChildText("length"));
        int completion = Integer.parseInt(taskElement.getChildText("completion"));
        this.addElement(new Task(name,
                                 length,
                                 completion,
                                 new TaskList()));
        Vector aVector = new Vector();
        Element dependencies = taskElement.getChild("dependencies");
        List ids = dependencies.getChildren("id");
        Iterator idIterator = ids.iterator();
        while (idIterator.hasNext()) {
          Element idElement = (Element)idIterator.next();
          aVector.addElement(new Integer(idElement.getText()));
        }
        dependencyIds.addElement(aVector);
      }
      int index = 0;
      Iterator vectorIterator = dependencyIds.iterator();
      while (vectorIterator.hasNext()) {
        Vector v = (Vector)vectorIterator.next();
        TaskList t = new TaskList();
        Iterator idIterator = v.iterator();
        while (idIterator.hasNext()) {
          t.addElement(this.elementAt(first+((Integer)idIterator.next()).intValue()));
        }
        ((Task)(this.elementAt(first+index))).setDependencies(t);
        ((Task)(this.elementAt(first+index))).hasBeenSaved();
        index++;
      }
    } catch (Exception e) {
      System.err.println ("TaskList: readFromXML");
      System.err.println (e);
    }
  }
    
  /**
   * Nothing is recomputed unless at least one task is dirty. If any task is, every task is tagged
   * dirty before any calculate runs, so the whole list is recalculated.
   */
  public void recalculate () {
    boolean dirty = false;
    Iterator i = this.iterator();
    while (i.hasNext()) {
      if (((Task)i.next()).isDirty()) {
        dirty = true;
      }
    }
    if (dirty) {
      Iterator tagIterator = this.iterator();
      while (tagIterator.hasNext()) {
        ((Task)tagIterator.next()).tagAsDirty();
      }
      Iterator calculateIterator = this.iterator();
      while (calculateIterator.hasNext()) {
        ((Task)calculateIterator.next()).calculate();
      }
    }
  }

  /**
   * Overrides Vector.removeElement so that removal by object goes through removeElementAt and its
   * dependency rewiring; non-Task objects are refused.
   */
  public boolean removeElement (Object obj) {
    if (obj instanceof Task) {
      int index = indexOf(obj);
      if (index == -1) return false;
      else removeElementAt(index);
    }
    else return false;
    return true;
  }

  /**
   * After removing the task, each task that depended on it inherits its predecessors. For example,
   * if C depends on B and B depends on A, removing B leaves C depending on A. addAll avoids
   * duplicate predecessors.
   */
  public void removeElementAt (int index) {
    Task t = (Task)elementAt(index);
    super.removeElementAt(index);
    
    TaskList next = dependingOn(t);
    Iterator i = next.iterator();
    while (i.hasNext()) {
      Task t2 = (Task)i.next();
      TaskList dep = t2.getDependencies();
      t2.tagAsDirty();
      // dep is itself a TaskList, so this removal also runs through this override within the
      // dependency list.
      dep.removeElement(t); 
      // add also the dependencies of the current task to the
      // task which previously depended on the current task
      dep.addAll(t.getDependencies());
    }
  }
  
  /**
   * Writes the format readFromStream expects. A task without dependencies gets an empty dependency
   * line, which the reader turns into an empty list.
   */
  public void writeToStream (PrintStream out) {   
    int id = 0;
    Iterator taskIterator = this.iterator();
    while (taskIterator.hasNext()) {
      Task task = (Task)taskIterator.next();
    
      out.println ("<task>");
      out.println(id);
      out.println (task.getName ());
      out.println (task.getLength());
      out.println (task.getCompletion());
      Iterator dependencyIterator = task.getDependencies().iterator();
      while (dependencyIterator.hasNext()) {
        out.print (indexOf(dependencyIterator.next()));
        if (dependencyIterator.hasNext()) {
          out.print(' ');
        }
      }
      out.println();
      out.println ("</task>");
      id++;
    }
  }
}
