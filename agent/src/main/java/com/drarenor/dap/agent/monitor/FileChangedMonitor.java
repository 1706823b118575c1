/*
 * Watches directory trees through a Commons VFS DefaultFileMonitor, keeps only events whose
 * extension matches the configuration, and hands them to Observers in batches. The first accepted
 * event schedules a NotifyTask to run frequency seconds later, and events that arrive before it
 * runs join the same FileChangedInfo. The event handler and NotifyTask share that buffer and the
 * startTask flag under this monitor's own lock. Observers run on the timer thread while that lock
 * is held, and NotifyTask only notifies observers that are registered when it fires.
 */
package com.drarenor.dap.agent.monitor;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.vfs2.FileChangeEvent;
import org.apache.commons.vfs2.FileListener;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.impl.DefaultFileMonitor;

/**
 * Monitor file changed and notify the events
 * */
public class FileChangedMonitor extends Observable {

  /**
   * Delay in seconds between the first event of a batch and its notification. runTimer multiplies
   * it by 1000, so a value of 3 gives 3000 ms.
   */
  private long frequency;
  private Timer timer;
  private DefaultFileMonitor fileMonitor;

  private FileChangedMonitorConfig config;
  private FileChangedInfo fileChangedInfo;

  /**
   * True while a NotifyTask is scheduled. Events that arrive before it runs join the same batch
   * instead of scheduling another task.
   */
  private boolean startTask = false;

  public FileChangedMonitor(long frequency, FileChangedMonitorConfig config) {

    this.frequency = frequency;

    this.config = config;
    this.fileChangedInfo = new FileChangedInfo();

    // A daemon timer, so its thread does not keep the JVM alive. Every NotifyTask of this monitor
    // runs on that one thread.
    this.timer = new Timer(true);

    this.initMonitor();
  }

  private void initMonitor() {

    try {
      // 事件監聽器
      this.fileMonitor = new DefaultFileMonitor(new FileChangeEventHandler());

      // file system manager
      FileSystemManager fsm = VFS.getManager();

      // 遞歸方式監測檔案變化
      this.fileMonitor.setRecursive(true);

      // add2Monitor
      List<String> monitorFilePaths = this.config.getMonitorFilePaths();
      // Each configured path is made absolute against the working directory before VFS resolves
      // it. A FileSystemException stops the remaining paths from being added and is only printed,
      // so the monitor may end up watching fewer paths than configured.
      for (String monitorFilePath : monitorFilePaths) {

        // file object
        FileObject monitorFileObject = fsm.resolveFile(new File(monitorFilePath).getAbsolutePath());
        this.fileMonitor.addFile(monitorFileObject);
      }
    }
    catch (FileSystemException e) {

      System.err.println("init monitor failed");
      System.err.println(e);
    }
  }

  public void runMonitor() {

    // Starts DefaultFileMonitor's polling thread, whose listener callbacks reach resolveEvent.
    this.fileMonitor.start();
    System.out.println("file changed monitor running...");
  }

  private enum FileChangeEventEnum {

    CREATED("Created"),
    DELETED("Deleted"),
    CHANGED("Changed");

    private String value;

    private FileChangeEventEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return this.value;
    }
  }

  private class FileChangeEventHandler implements FileListener {

    public void fileCreated(FileChangeEvent event) throws Exception {
      this.resolveEvent(FileChangeEventEnum.CREATED, event);
    }

    public void fileDeleted(FileChangeEvent event) throws Exception {
      this.resolveEvent(FileChangeEventEnum.DELETED, event);
    }

    public void fileChanged(FileChangeEvent event) throws Exception {
      this.resolveEvent(FileChangeEventEnum.CHANGED, event);
    }

    /**
     * resolve FileChangeEvent
     * 1. 確認副檔名是否符合監視要求
     * 2. 將 FileName 放置緩衝區
     * 3. 開始 timer
     * 4. Notify
     *
     * @param type
     * @param event
     */
    private void resolveEvent(FileChangeEventEnum type, FileChangeEvent event) {

      try {

        FileName file = event.getFile().getName();

        boolean allowExtension = false;
        List<String> monitorFileExtensions = FileChangedMonitor.this.config.getMonitorFileExtensions();
        for (String monitorFileExtension : monitorFileExtensions) {

          // Exact, case-sensitive match against the extension without its dot. With the extension
          // "class", Foo.class is kept, while Foo.CLASS and Foo.java are dropped. An empty
          // extension list drops every event.
          if (file.getExtension().equals(monitorFileExtension)) {

            allowExtension = true;
          }
        }

        if (!allowExtension) {

          return;
        }

        // Buffered under the monitor's lock, which NotifyTask holds while observers read the buffer, so
        // an event that arrives during a batch waits for it and then starts the next one.
        synchronized (FileChangedMonitor.this) {
          switch (type) {

            case CREATED:

              FileChangedMonitor.this.fileChangedInfo.addCreateFile(file);
              System.out.println("receive file created event, file=" + file.getURI());
              break;

            case DELETED:

              FileChangedMonitor.this.fileChangedInfo.addDeletedFile(file);
              System.out.println("receive file deleted event, file=" + file.getURI());
              break;

            case CHANGED:

              FileChangedMonitor.this.fileChangedInfo.addChangedFile(file);
              System.out.println("receive file changed event, file=" + file.getURI());
              break;

            default:
              break;
          }

          // 開始 Timer
          // The first accepted event of a batch starts the delay. Later events are only buffered
          // until NotifyTask runs.
          if (!FileChangedMonitor.this.startTask) {

            // Called while the lock is held, so setChanged and the scheduling happen together with
            // setting startTask.
            FileChangedMonitor.this.runTimer();
            System.out.println("notify task timer counting...");
            FileChangedMonitor.this.startTask = true;
          }
        }
      }
      catch (Exception e) {
        // A failure while handling one event is printed and only that event is dropped. The
        // listener keeps running.
        System.err.println(e);
      }
    }
  }

  class NotifyTask extends TimerTask {

    @Override
    public void run() {

      // Holding the lock while observers run keeps new events out of the buffer until it has been
      // cleared, so events are not lost between notify and clear.
      synchronized (FileChangedMonitor.this) {
        // notifyObservers only delivers because runTimer called setChanged. It then resets that
        // flag, so each batch needs a fresh runTimer call.
        FileChangedMonitor.this.notifyObservers(FileChangedMonitor.this.fileChangedInfo);
        System.out.println("notify completed...");

        FileChangedMonitor.this.fileChangedInfo.clear();
        // Resetting the flag lets the next accepted event schedule a new task.
        FileChangedMonitor.this.startTask = false;
      }
      System.out.println("notify task completed...");
    }
  }

  private void runTimer() {
    this.setChanged();
    this.timer.schedule(new NotifyTask(), this.frequency * 1000);
  }

}
