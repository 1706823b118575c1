/*
 * Reloads platform library classes, which live in the class loader that loaded this agent. Its
 * initMonitor also appends the platform library directory to that loader through the protected
 * URLClassLoader.addURL, reached by reflection, so classes there can be loaded and then redefined.
 */
package com.drarenor.dap.agent.reloader;

import com.drarenor.app.common.DWPathUtils;
import com.drarenor.dap.agent.util.CommonUtils;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileName;

/**
 * Reload System class loader
 *
 */
public class DWSystemClassReloader extends DWBaseClassReloader {

    public DWSystemClassReloader(Instrumentation javaProgramInstrumentation) {
        super(javaProgramInstrumentation);
    }

    @Override
    protected String getQualifiedName(FileName file) {
        return CommonUtils.convertFileNameToQualifiedName(this.getHotLoadingMonitorPaths(), file.getURI());
    }

    @Override
    public void initMonitor() throws Exception {

        // super runs first, so the monitor exists even if the reflective steps below throw.
        super.initMonitor();

        // 設定 system loader 的 platform lib path
        URLClassLoader systemClassLoader = (URLClassLoader) this.getClass().getClassLoader();

        Method addURLMethod = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
        addURLMethod.setAccessible(true);

        File platformLibFile = new File(DWPathUtils.getPlatformLibPath());
        addURLMethod.invoke(systemClassLoader, platformLibFile.toURI().toURL());
    }

    @Override
    protected ClassLoader getClassLoader(FileName file) throws Exception {
        return this.getClass().getClassLoader();
    }

    @Override
    protected List<String> getHotLoadingMonitorPaths() {

        List<String> paths = new ArrayList<String>();

        paths.add(DWPathUtils.getPlatformLibPath());

        return paths;
    }
}
