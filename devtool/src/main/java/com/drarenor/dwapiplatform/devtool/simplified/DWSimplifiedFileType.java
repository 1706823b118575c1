package com.drarenor.dwapiplatform.devtool.simplified;

/**
 * 可識別檔案種類
 */
public enum DWSimplifiedFileType {

    //
    // 模組集根目錄
    //
    /**
     * 根 POM 檔
     */
    RootPOM("根POM文件"),

    /**
     * 開發用 POM 檔
     */
    DevelopPOM("開發POM文件"),

    /**
     * 模組集 POM 檔
     */
    ModulesPOM("模組集POM文件"),

    /**
     * 第三方類庫 POM 檔
     */
    ThirdPartyLibraryPOM("第三方類庫POM文件"),

    /**
     * Docker 打包文件
     */
    DockerFile("Docker打包文件"),

    //
    // 模組集目錄
    //
    /**
     * 資源-conf/配置文件夾
     */
    ResourceConfFolder("資源-conf/配置文件夾"),

    /**
     * 資源-lang/多語文件夾
     */
    ResourceLangFolder("資源-lang/多語文件夾"),

    /**
     * 資源-lib/類庫文件夾
     */
    ResourceLibFolder("資源-lib/類庫文件夾"),

    /**
     * 資源-platform/平台文件夾
     */
    ResourcePlatformFolder("資源-platform/平台文件夾"),

    /**
     * 資源-module/模組集文件夾
     */
    ResourceModulesFolder("資源-module/模組集文件夾"),

    /**
     * 資源-DWThirdPartyLibrary/第三方類庫Maven項目文件夾
     */
    ResourceThirdPartyLibraryMavenProjectFolder("資源-DWThirdPartyLibrary/第三方類庫Maven項目文件夾"),

    //
    // 模組集目錄 - 資源-conf/配置文件夾
    //
    /**
     * 平台層配置文件
     */
    ResourcePlatformProperties("平台層配置文件"),

    /**
     * 應用層配置文件
     */
    ResourceApplicationProperties("應用層配置文件"),

    /**
     * 日誌 Lo4j2 配置文件
     */
    ResourceLog4j2Xml("日誌 Lo4j2 配置文件"),

    /**
     * 平台層服務重試配置文件
     */
    ResourcePlatformServiceRetryConfigJson("平台層服務重試配置文件"),

    /**
     * 應用層 Spring 配置文件
     */
    ResourceApplicationSpringXml("應用層 Spring 配置文件"),

    //
    // 模組集目錄 - 資源-lang/多語文件夾
    //
    /**
     * 應用層默認的多語文件
     */
    ResourceApplicationMessageProperties("應用層默認的多語文件"),

    //
    // 模組/接口 - 預設群組
    //
    /**
     * 預設群組 src 檔案
     */
    DefaultServiceGroupSRC("默認群組src文件"),

    /**
     * 模組 POM 文件
     */
    ServiceGroupPOM("模組POM文件"),

    /**
     * 模組接口 POM 文件
     */
    ServiceGroupInterfacePOM("模組接口POM文件"),

    /**
     * 模組實現 POM 文件
     */
    ServiceGroupImplementationPOM("模組實現POM文件"),

    /**
     * 單一模組 POM 檔案
     */
    SingleModularModulePOM("單一模組POM文件");

    /**
     * Display label shown in location descriptions, for example the user-defined entry text in
     * DWSimplifiedFileInfo.
     */
    private String value;

    DWSimplifiedFileType(String value) {
        this.value = value;
    }

    /**
     * Returns the display label, not the constant name. Lookups such as getRootPomTargetItem
     * compare the constant itself.
     */
    public String getValue() {
        return this.value;
    }

}
