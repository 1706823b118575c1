/*
 * Reloads classes under the customization, industry and application module directories. Each file
 * URI yields both a module name and a class name, and the class is redefined in that module's own
 * DWModuleClassLoader.
 */
package com.drarenor.dap.agent.reloader;

import com.drarenor.app.common.DWPathUtils;
import com.drarenor.app.module.DWModuleClassLoader;
import com.drarenor.dap.agent.util.CommonUtils;

import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileName;

/**
 * Reload Module class
 *
 */
public class DWModuleClassReloader extends DWBaseClassReloader {

    public DWModuleClassReloader(Instrumentation javaProgramInstrumentation) {
        super(javaProgramInstrumentation);
    }

    @Override
    protected String getQualifiedName(FileName file) {

        // Element 1 of the converted pair is the class name. getClassLoader converts the same URI
        // again and uses element 0, so the conversion runs twice per file.
        String[] names = CommonUtils.convertFileNameToModuleNameAndQualifiedName(this.getHotLoadingMonitorPaths(), file.getURI());

        System.out.println("reload class:" + names[1]);
        return names[1];
    }

    @Override
    protected ClassLoader getClassLoader(FileName file) {

        String[] names = CommonUtils.convertFileNameToModuleNameAndQualifiedName(this.getHotLoadingMonitorPaths(), file.getURI());

        System.out.println("reload module:" + names[0]);
        // The module class loader is looked up by exact module name on every reload.
        return DWModuleClassLoader.getModuleClassLoaderByExactName(names[0]);
    }

    @Override
    protected List<String> getHotLoadingMonitorPaths() {

        List<String> paths = new ArrayList<String>();

        paths.add(DWPathUtils.getCustomizationModulePath());
        paths.add(DWPathUtils.getIndustryModulePath());
        paths.add(DWPathUtils.getApplicationModulePath());

        return paths;
    }
}
