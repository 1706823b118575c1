/*
 * Reloads classes found under the customization, industry and application library directories.
 * Each class is resolved through the shared DWApplicationClassLoader instance before its bytes are
 * redefined. The same three directories are both watched and used to turn a file URI into a class
 * name.
 */
package com.drarenor.dap.agent.reloader;

import com.drarenor.app.common.DWApplicationClassLoader;
import com.drarenor.app.common.DWPathUtils;
import com.drarenor.dap.agent.util.CommonUtils;

import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileName;

/**
 * Reload Application class
 *
 */
public class DWApplicationClassReloader extends DWBaseClassReloader {

    public DWApplicationClassReloader(Instrumentation javaProgramInstrumentation) {
        super(javaProgramInstrumentation);
    }

    @Override
    protected String getQualifiedName(FileName file) {
        // Uses the same path list the monitor watches, so the watched paths and the name
        // conversion always agree.
        return CommonUtils.convertFileNameToQualifiedName(this.getHotLoadingMonitorPaths(), file.getURI());
    }

    @Override
    protected ClassLoader getClassLoader(FileName file) {
        return DWApplicationClassLoader.getInstance();
    }

    @Override
    protected List<String> getHotLoadingMonitorPaths() {

        List<String> paths = new ArrayList<String>();

        // The list is built again on every call, in this order, for both monitoring and name
        // conversion.
        paths.add(DWPathUtils.getCustomizationLibPath());
        paths.add(DWPathUtils.getIndustryLibPath());
        paths.add(DWPathUtils.getApplicationLibPath());

        return paths;
    }
}
