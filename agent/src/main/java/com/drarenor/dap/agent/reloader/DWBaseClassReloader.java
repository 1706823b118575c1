/*
 * Connects a FileChangedMonitor to JVM class redefinition. initMonitor builds a monitor for the
 * subclass's directories and the class extension with a three-second batch delay. runMonitor
 * registers this object as an observer and starts watching, and update redefines each created or
 * changed class in a batch. Subclasses supply the watched paths, the way a file URI becomes a
 * class name, and the ClassLoader that holds the class. initMonitor must run before runMonitor.
 */
package com.drarenor.dap.agent.reloader;

import com.drarenor.dap.agent.monitor.FileChangedInfo;
import com.drarenor.dap.agent.monitor.FileChangedMonitor;
import com.drarenor.dap.agent.monitor.FileChangedMonitorConfig;
import com.drarenor.dap.agent.util.CommonUtils;

import java.lang.instrument.ClassDefinition;
import java.lang.instrument.Instrumentation;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.vfs2.FileName;

/**
 * Base class reload
 *
 */
public abstract class DWBaseClassReloader implements Observer {

    private FileChangedMonitor fileChangedMonitor;
    private Instrumentation javaProgramInstrumentation;

    public DWBaseClassReloader(Instrumentation javaProgramInstrumentation) {
        this.javaProgramInstrumentation = javaProgramInstrumentation;
    }

    public void initMonitor() throws Exception {

        FileChangedMonitorConfig fileChangedMonitorConfig = new FileChangedMonitorConfig();

        List<String> hotLoadingPaths = this.getHotLoadingMonitorPaths();

        for (String hotLoadingPath : hotLoadingPaths) {

            fileChangedMonitorConfig.addFilePath(hotLoadingPath);
        }

        fileChangedMonitorConfig.addFileExtension("class");

        System.out.println(this.getClass().getSimpleName() + " monitor paths=" + fileChangedMonitorConfig.getMonitorFilePaths());
        System.out.println(this.getClass().getSimpleName() + " monitor extensions=" + fileChangedMonitorConfig.getMonitorFileExtensions());

        // 收到變更後延遲三秒通知
        this.fileChangedMonitor = new FileChangedMonitor(3, fileChangedMonitorConfig);
    }

    public void runMonitor() {
        // The observer is added before the monitor starts, so the first batch is delivered.
        this.fileChangedMonitor.addObserver(this);
        this.fileChangedMonitor.runMonitor();
        System.out.println(this.getClass().getSimpleName() + " class reloader monitor running...");
    }

    @Override
    public void update(Observable o, Object arg) {

        FileChangedInfo fileChangedInfo = (FileChangedInfo) arg;

        try {
            List<FileName> createdFiles = fileChangedInfo.getCreateFiles();
            for (FileName createdFile : createdFiles) {

                this.reloadClass(createdFile);
            }

            List<FileName> changedFiles = fileChangedInfo.getChangedFiles();
            for (FileName changedFile : changedFiles) {

                this.reloadClass(changedFile);
            }
        }
        catch (Exception e) {

            System.err.println(this.getClass().getSimpleName() + " class reloader update method error...");
            System.err.println(e);
        }
    }

    /**
     * 重加載 class
     * @param file
     * @throws Exception
     */
    protected void reloadClass(FileName file) throws Exception {

        System.out.println(this.getClass().getSimpleName() + " reload file URI:" + file.getURI());

        // 檔名轉成完整類別命名
        String qualifiedName = this.getQualifiedName(file);
        System.out.println(this.getClass().getSimpleName() + " reload class:" + qualifiedName);

        // 載入至指定 ClassLoader
        ClassLoader classLoader = this.getClassLoader(file);
        // loadClass returns the class already defined by that loader, or loads it first, so
        // redefineClasses has a Class to replace. A created file whose class the loader cannot
        // find fails here with ClassNotFoundException.
        Class<?> targetClass = classLoader.loadClass(qualifiedName);
        byte[] targetClassData = CommonUtils.loadFromURI(file.getURI());

        ClassDefinition clazzDef = new ClassDefinition(targetClass, targetClassData);

        // Replaces the bytecode of the existing Class object in place. Instrumentation rejects new
        // bytes that add, remove or rename fields or methods, and the resulting exception ends
        // this batch.
        this.javaProgramInstrumentation.redefineClasses(clazzDef);

        System.out.println(this.getClass().getSimpleName() + " reload class finished");
    }

    protected abstract String getQualifiedName(FileName file);
    protected abstract ClassLoader getClassLoader(FileName file) throws Exception;
    protected abstract List<String> getHotLoadingMonitorPaths();
}
