package com.drarenor.dwapiplatform.devtool.simplified;

/**
 * Simplified File Type
 */
public enum DWSimplifiedFileType
{
    //region Root
    RootPOM("根POM文件"),

    //endregion

    //region Develop

    DevelopPOM("開發POM文件"),

    //endregion

    //region Modules

    ModulesPOM("模組集POM文件"),

    //endregion

    //region Third Party Library

    ThirdPartyLibraryPOM("第三方類庫POM文件"),

    //endregion

    //region Docker

    DockerFile("Docker打包文件"),

    //endregion

    //region Resource

    ResourceConfFolder("資源-conf/配置文件夾"),

    ResourceLangFolder("資源-lang/多語文件夾"),

    ResourceLibFolder("資源-lib/類庫文件夾"),

    ResourcePlatformFolder("資源-platform/平台文件夾"),

    ResourceModulesFolder("資源-module/模組集文件夾"),

    ResourceThirdPartyLibraryMavenProjectFolder("資源-DWThirdPartyLibrary/第三方類庫Maven項目文件夾"),

    ResourcePlatformProperties("平台層配置文件"),

    ResourceApplicationProperties("應用層配置文件"),

    ResourceLog4j2Xml("日誌 Lo4j2 配置文件"),

    ResourcePlatformServiceRetryConfigJson("平台層服務重試配置文件"),

    ResourceApplicationSpringXml("應用層 Spring 配置文件"),

    ResourceApplicationMessageProperties("應用層默認的多語文件"),

    //endregion

    //region DefaultServiceGroup

    DefaultServiceGroupSRC("默認群組src文件"),

    //endregion

    //region SPI Impl

    ServiceGroupPOM("模組POM文件"),

    ServiceGroupInterfacePOM("模組接口POM文件"),

    ServiceGroupImplementationPOM("模組實現POM文件"),

    //endregion

    //region Single Modular

    SingleModularModulePOM("單一模組POM文件"),

    //endregion
    ;

    /**
     * Display label for the constant; it is set only in the constructor and read only through
     * getValue.
     */
    private String value;

    /**
     * Each constant passes its label here; enum constructors are implicitly private.
     */
    DWSimplifiedFileType(final String value)
    {
        this.value = value;
    }

    /**
     * Returns the label, not name(); look up constants by name() since labels are free text.
     */
    public String getValue() { return value; }
}
