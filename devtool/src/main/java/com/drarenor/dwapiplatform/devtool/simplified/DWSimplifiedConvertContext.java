/*
 * Holds the shared state for converting a single-module layout into microservice modules: the
 * scanned target files, the modules judged convertible with their module, interface and
 * implementation POM infos, and the module names rejected as invalid. The lists start empty and
 * only grow through the add methods. Lookups by file type return the first match in insertion
 * order, or null when none was added. Key/value data is not stored here but forwarded to the
 * wrapped UserActionContext, so it is shared with every other step using that context. Setting a
 * single-module folder switches the context into single-module conversion mode.
 */
package com.drarenor.dwapiplatform.devtool.simplified;

import com.drarenor.dwapiplatform.devtool.UserActionContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.Function;

/**
 * 單一模組轉換微服務模組共用資料物件
 */
public class DWSimplifiedConvertContext {

    /**
     * User Action Context
     */
    private UserActionContext userActionContext;

    /**
     * 微服務預設模組群組 POM 檔資訊
     */
    private DWSimplifiedPomInfo defaultServiceGroupPomInfo = new DWSimplifiedPomInfo();

    /**
     * 若為單一模組轉換模式，用戶輸入的目標模組資料夾檔案
     */
    private File singleModularModuleFolder;

    /**
     * 目標調整檔案列表
     */
    private List<DWSimplifiedFileInfo> targetItemList = new ArrayList<>();

    /**
     * 可轉換為微服務模組資訊
     */
    private List<ConvertibleModuleInfo> convertibleModuleInfoList = new ArrayList<>();

    /**
     * 無效的模組名稱
     */
    private List<String> invalidModuleNameList = new ArrayList<>();

    /**
     * _converted 目標調整檔案列表
     */
    private List<DWSimplifiedFileInfo> convertedItemList = new ArrayList<>();

    /**
     * 建構子
     * @param sourceContext
     */
    public DWSimplifiedConvertContext(UserActionContext sourceContext) {
        // The wrapped context supplies both the console scanner and the key/value data store, so
        // every accessor below that uses it depends on this reference.
        this.userActionContext = sourceContext;
    }

    public UserActionContext getUserActionContext() {
        return this.userActionContext;
    }

    public Scanner getScanner() {
        return this.userActionContext.getScanner();
    }

    public DWSimplifiedPomInfo getDefaultServiceGroupPomInfo() {
        return defaultServiceGroupPomInfo;
    }

    public void setDefaultServiceGroupPomInfo(DWSimplifiedPomInfo defaultServiceGroupPomInfo) {
        this.defaultServiceGroupPomInfo = defaultServiceGroupPomInfo;
    }

    /**
     * 加置指定目標檔
     * @param fileLocation
     */
    public void addTargetItem(DWSimplifiedFileInfo fileLocation) {
        this.targetItemList.add(fileLocation);
    }

    public List<DWSimplifiedFileInfo> getTargetItemList() {
        return targetItemList;
    }

    /**
     * 取得微服務根 POM 檔
     * @return
     */
    public DWSimplifiedFileInfo getRootPomTargetItem() {
        // If several RootPOM items were added, the one added first wins; with none, callers get
        // null and must check for it.
        return this.targetItemList.stream().filter(t -> t.getFileType() == DWSimplifiedFileType.RootPOM).findFirst().orElse(null);
    }

    /**
     * 取得開發用模組群組 POM 檔
     * @return
     */
    public DWSimplifiedFileInfo getDevelopPomTargetItem() {
        // Same lookup as the root POM but for DevelopPOM; returns null when no such item was
        // added.
        return this.targetItemList.stream().filter(t -> t.getFileType() == DWSimplifiedFileType.DevelopPOM).findFirst().orElse(null);
    }

    /**
     * 取得微服務模組群組 POM 檔
     * @return
     */
    public DWSimplifiedFileInfo getModulesPomTargetItem() {
        // Same lookup for ModulesPOM; returns null when no such item was added.
        return this.targetItemList.stream().filter(t -> t.getFileType() == DWSimplifiedFileType.ModulesPOM).findFirst().orElse(null);
    }

    /**
     * 加置可轉換為微服務模組資訊
     * @param convertibleModuleInfo
     */
    public void addConvertibleModuleInfo(ConvertibleModuleInfo convertibleModuleInfo) {
        this.convertibleModuleInfoList.add(convertibleModuleInfo);
    }

    public List<ConvertibleModuleInfo> getConvertibleModuleInfoList() {
        return convertibleModuleInfoList;
    }

    /**
     * 加置無效模組名稱
     * @param moduleName
     */
    public void addInvalidModuleName(String moduleName) {
        this.invalidModuleNameList.add(moduleName);
    }

    public List<String> getInvalidModuleNameList() {
        return invalidModuleNameList;
    }

    public File getSingleModularModuleFolder() {
        return singleModularModuleFolder;
    }

    public void setSingleModularModuleFolder(File singleModularModuleFolder) {
        this.singleModularModuleFolder = singleModularModuleFolder;
    }

    public boolean isSingleModularModuleConvertMode() {
        // The mode is implied by the folder alone: any non-null folder turns it on, and setting it
        // back to null turns it off.
        return getSingleModularModuleFolder() != null;
    }

    /**
     * Stored in the wrapped UserActionContext rather than here, so values put through this context
     * are visible to anything else holding that UserActionContext.
     */
    public Object putData(String key, Object data) {
        return this.userActionContext.putData(key, data);
    }

    /**
     * The result type T is chosen by the caller's assignment; this method does no type check of
     * its own.
     */
    public <T> T getData(String key) {
        return this.userActionContext.getData(key);
    }

    /**
     * Delegates to the wrapped context, so the mapping function only runs when that context has no
     * value for the key.
     */
    public <T> T computeDataIfAbsent(String key, Function<String, ? extends T> mappingFunction) {
        return this.userActionContext.computeDataIfAbsent(key, mappingFunction);
    }

    /**
     * 可轉換為微服務模組資訊
     */
    public static class ConvertibleModuleInfo {

        /**
         * 模組名稱
         */
        private String moduleName;

        /**
         * 模組 POM 檔資訊
         */
        private DWSimplifiedFileInfo modulePomInfo;

        /**
         * 模組接口 POM 檔資訊
         */
        private DWSimplifiedFileInfo interfacePomInfo;

        /**
         * 模組實現 POM 檔資訊
         */
        private DWSimplifiedFileInfo implementationPomInfo;

        /**
         * Interface and implementation infos start as null, so isValid returns false until they
         * are set or updateInfo supplies them.
         */
        public ConvertibleModuleInfo(String moduleName, DWSimplifiedFileInfo modulePomInfo){
            this.moduleName = moduleName;
            this.modulePomInfo = modulePomInfo;
        }

        public String getModuleName() {
            return moduleName;
        }

        public DWSimplifiedFileInfo getModulePomInfo() {
            return modulePomInfo;
        }

        public File getModuleFolder(DWSimplifiedLocationType locationType) {
            // The folder is the parent of the module POM at the given location; for example a POM
            // at X/mod/pom.xml yields X/mod, and an unrecorded location yields null.
            File modulePomFile = getModulePomInfo().getFile(locationType);
            if(modulePomFile != null) {
                return modulePomFile.getParentFile();
            }
            return null;
        }

        public DWSimplifiedFileInfo getInterfacePomInfo() {
            return interfacePomInfo;
        }

        public void setInterfacePomInfo(DWSimplifiedFileInfo interfacePomInfo) {
            this.interfacePomInfo = interfacePomInfo;
        }

        public DWSimplifiedFileInfo getImplementationPomInfo() {
            return implementationPomInfo;
        }

        public void setImplementationPomInfo(DWSimplifiedFileInfo implementationPomInfo) {
            this.implementationPomInfo = implementationPomInfo;
        }

        /**
         * (重複撈取檔案資訊)更新目標檔案資訊
         * @param modulePomInfo
         * @param interfacePomInfo
         * @param implementationPomInfo
         */
        public void updateInfo(DWSimplifiedFileInfo modulePomInfo,
                               DWSimplifiedFileInfo interfacePomInfo,
                               DWSimplifiedFileInfo implementationPomInfo) {
            // All three infos are replaced together; passing null for the interface or
            // implementation makes isValid return false afterwards.
            this.modulePomInfo = modulePomInfo;
            this.interfacePomInfo = interfacePomInfo;
            this.implementationPomInfo = implementationPomInfo;
        }

        /**
         * 推得此模組是否為有效模組
         *   有效判準: 存在接口與實現
         * @return
         */
        public boolean isValid() {
            // A module counts only when both an interface and an implementation POM info have been
            // recorded.
            if(this.interfacePomInfo == null || this.implementationPomInfo == null) {
                return false;
            }
            //找得到接口與實現的 POM 檔資訊
            File interfacePomFile = interfacePomInfo.getFile(interfacePomInfo.contains(DWSimplifiedLocationType.UserDefined) ? DWSimplifiedLocationType.UserDefined : DWSimplifiedLocationType.DevEnv);
            File implementationPomFile = implementationPomInfo.getFile(implementationPomInfo.contains(DWSimplifiedLocationType.UserDefined) ? DWSimplifiedLocationType.UserDefined : DWSimplifiedLocationType.DevEnv);
            // Both chosen POM files must actually exist on disk; one missing file makes the module
            // invalid.
            if(interfacePomFile.exists() && implementationPomFile.exists()) {
                return true;
            } else {
                return false;
            }
        }
    }
}
