/*
 * Holds MySQL statements for the dw_platform_info table. They create the table, check that the
 * table and its columns exist, rename legacy columns by add, copy and drop, and read, insert and
 * update its values. Statements containing ? are bound as prepared statements with positional
 * parameters.
 */
package com.drarenor.dwapiplatform.devtool.sql;

public class DWPlatformInfoSql {
	private static String CREATE_TABLE_1 = "CREATE TABLE `dw_platform_info`(";
    private static String CREATE_TABLE_2 = "`version` varchar(45) COLLATE utf8_bin DEFAULT NULL COMMENT '版號',";
    private static String CREATE_TABLE_3 = "`isTenant` varchar(10) COLLATE utf8_bin DEFAULT NULL COMMENT '是否為多租戶',";
    private static String CREATE_TABLE_4 = "`versionDate` varchar(10) COLLATE utf8_bin DEFAULT NULL COMMENT '版本日期',";
    private static String CREATE_TABLE_5 = "`updateDate` varchar(10) COLLATE utf8_bin DEFAULT NULL COMMENT '更新日期'";
    private static String CREATE_TABLE_6 = ") ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_bin COMMENT '微服務平台版本資訊'";

    /**
     * The fragments are joined with no separator, so each column fragment carries its own trailing
     * comma and the last one has none. The resulting column order is version, isTenant,
     * versionDate, updateDate.
     */
    public static String CREATE_TABLE = CREATE_TABLE_1 + CREATE_TABLE_2 + CREATE_TABLE_3 + CREATE_TABLE_4 + CREATE_TABLE_5 + CREATE_TABLE_6;

    /**
     * Placed AFTER isTenant, so isTenant must already exist. updateDate is then placed after
     * versionDate, so this statement has to run first.
     */
    public static String ALTER_TABLE_ADD_COLUMN_VERSION_DATE = "ALTER TABLE `dw_platform_info` ADD COLUMN `versionDate`  varchar(10) COLLATE utf8_bin DEFAULT NULL NULL COMMENT '版本日期' AFTER `isTenant`";

    public static String ALTER_TABLE_ADD_COLUMN_UPDATE_DATE = "ALTER TABLE `dw_platform_info` ADD COLUMN `updateDate`  varchar(10) COLLATE utf8_bin DEFAULT NULL NULL COMMENT '更新日期' AFTER `versionDate`;";

    /**
     * Has no WHERE clause, so it sets both dates on every row.
     */
    public static String UPDATE_TABLE_VERSION_DATE_AND_UPDATE_DATE = "UPDATE dw_platform_info SET versionDate = ?, updateDate = ?";

    public static String SELECT_TABLE = "select * from dw_platform_info";

    public static String CHECK_TABLE_EXISTS = "show tables like 'dw_platform_info'";

    public static String SHOW_COLUMNS = "show columns from dw_platform_info";

    /**
     * Needs platform_version to still be present: add version after it, copy the values with the
     * next statement, then drop the old column.
     */
    public static String ALTER_TABLE_ADD_COLUMN_VERSION = "ALTER TABLE `dw_platform_info` ADD COLUMN `version`  varchar(45) COLLATE utf8_bin DEFAULT NULL NULL COMMENT '版號' AFTER `platform_version`";

    public static String UPDATE_TABLE_VERSION_FROM_PLATFORM_VERSION = "UPDATE `dw_platform_info` SET version = platform_version";

    public static String ALTER_TABLE_DROP_COLUMN_PLATFORM_VERSION = "ALTER TABLE `dw_platform_info` DROP COLUMN `platform_version`";

    public static String ALTER_TABLE_ADD_COLUMN_IS_TENANT = "ALTER TABLE `dw_platform_info` ADD COLUMN `isTenant`  varchar(10) COLLATE utf8_bin DEFAULT NULL NULL COMMENT '是否為多租戶' AFTER `version`";

    public static String UPDATE_TABLE_IS_TENANT_FROM_IS_TENAND = "UPDATE `dw_platform_info` SET isTenant = isTenand";

    public static String ALTER_TABLE_DROP_COLUMN_IS_TENAND = "ALTER TABLE `dw_platform_info` DROP COLUMN `isTenand`";

    public static String UPDATE_TABLE_FOR_UPGRADE = "UPDATE dw_platform_info SET version= ? , versionDate = ?, updateDate = ?";

    /**
     * Values bind by position to the four columns in CREATE_TABLE's order, so the parameters must
     * be given as version, isTenant, versionDate, updateDate.
     */
    public static String INSERT_TABLE = "INSERT INTO dw_platform_info VALUES(?, ?, ?, ?)";
}
