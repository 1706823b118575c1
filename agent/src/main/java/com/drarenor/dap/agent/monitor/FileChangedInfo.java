/*
 * Collects one batch of changed file names in created, changed and deleted lists, which
 * FileChangedMonitor fills and then passes to its observers. The getters return the live lists,
 * and clear runs after each notification, so an observer must copy anything it keeps. A file
 * changed twice in one batch appears twice.
 */
package com.drarenor.dap.agent.monitor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileName;

public class FileChangedInfo {

  List<FileName> createdFiles = new ArrayList<FileName>();
  List<FileName> changedFiles = new ArrayList<FileName>();
  List<FileName> deletedFiles = new ArrayList<FileName>();

  public void clear() {

    this.createdFiles.clear();
    this.changedFiles.clear();
    this.deletedFiles.clear();
  }

  public void addCreateFile(FileName fileName) {

    this.createdFiles.add(fileName);
  }

  public void addChangedFile(FileName fileName) {

    this.changedFiles.add(fileName);
  }

  public void addDeletedFile(FileName fileName) {

    this.deletedFiles.add(fileName);
  }

  public List<FileName> getCreateFiles() {
    return createdFiles;
  }

  public List<FileName> getChangedFiles() {
    return changedFiles;
  }

  public List<FileName> getDeletedFiles() {
    return deletedFiles;
  }
}
