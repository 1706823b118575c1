/*
 * Upgrades the modules-root pom.xml of the simplified development environment to JDK 21. It reads
 * the file into a Maven Model, sets the API version property from the context, sets spring.version
 * to a fixed value, updates the compiler plugin, and writes the model back to the same file. Its
 * completion message is logged one indent level deeper than the caller's base level.
 */
package com.drarenor.dwapiplatform.devtool.modular.util;

import com.drarenor.dwapiplatform.devtool.UserActionContext;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedDevContext;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedDevUtils;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedPomXmlUtils;
import com.drarenor.dwapiplatform.devtool.util.DevToolLog;

import java.io.File;
import java.util.Properties;

import org.apache.maven.model.Model;

/**
 * pom.xml相关Utils 模组集
 */
public class DWModularPomXmlUtils
{
    //region JDK21升级
    /**
     * Spring Version(升级JDK21) 6.1.2
     */
    public static final String JDK21_SPRING_VERSION = "6.1.2";

    /**
     * 属性的Key Spring Version
     */
    public static final String PROPERTY_KEY_SPRING_VERSION = "spring.version";

    /**
     * 更新模组集根pom.xml(升级JDK21)
     * @param baseIndentCount 基础的缩排
     * @param context 使用者操作Context
     * @throws Exception
     */
    public static void updateModulesRootPomXmlJDK21(int baseIndentCount, UserActionContext context) throws Exception
    {
        //缩排
        if(baseIndentCount < 0)
        {
            // A negative base indent is clamped to zero, so detail logging is always at level 1 or
            // deeper; for example, -3 becomes 0 and the message logs at level 1.
            baseIndentCount = 0;
        }
        int detailIndentCount = baseIndentCount + 1;

        //开发环境Context
        DWSimplifiedDevContext devContext = DWSimplifiedDevContext.getDevContext(context);

        //模组集根POM文件
        File modulesPomFile = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE, DWSimplifiedDevUtils.FILE_NAME_POM_XML);
        //读取POM文件
        Model modulesPomModel = DWSimplifiedPomXmlUtils.readPomXml(modulesPomFile);
        //属性
        Properties properties = modulesPomModel.getProperties();
        //更新属性
        properties.put(DWSimplifiedPomXmlUtils.PROPERTY_KEY_API_VERSION, context.getDapVersion());
        // Properties.put overwrites an existing entry or adds a missing one, so both keys end with
        // these values whatever the file held before.
        properties.put(PROPERTY_KEY_SPRING_VERSION, JDK21_SPRING_VERSION);

        //更新maven-compiler-plugin
        DWSimplifiedPomXmlUtils.updatePomXmlMavenCompilerPluginJDK21(modulesPomModel);
        
        //保存更新后的模组集根POM文件
        DWSimplifiedPomXmlUtils.savePomXml(modulesPomModel, modulesPomFile);

        // This runs only after savePomXml returns without throwing, so the message means the file
        // was written; the canonical path resolves relative segments for display.
        DevToolLog.log(detailIndentCount, modulesPomFile.getCanonicalFile() + " 更新完成");
    }
    //endregion
}
