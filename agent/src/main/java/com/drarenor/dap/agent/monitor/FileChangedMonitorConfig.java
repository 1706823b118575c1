/*
 * Holds the directories and file extensions that a FileChangedMonitor watches. The lists keep
 * insertion order and duplicates, and the getters return the live lists. Extensions are compared
 * without a leading dot, for example "class".
 */
package com.drarenor.dap.agent.monitor;

import java.util.ArrayList;
import java.util.List;

public class FileChangedMonitorConfig {

  private List<String> monitorFilePaths = new ArrayList<String>();
  private List<String> monitorFileExtensions = new ArrayList<String>();

  public FileChangedMonitorConfig() {
  }

  public void addFilePath(String filePath) {
    this.monitorFilePaths.add(filePath);
  }

  public void addFileExtension(String extension) {
    this.monitorFileExtensions.add(extension);
  }

  public List<String> getMonitorFilePaths() {
    return this.monitorFilePaths;
  }

  public List<String> getMonitorFileExtensions() {
    return this.monitorFileExtensions;
  }
}
