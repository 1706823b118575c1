package com.drarenor.dwapiplatform.devtool.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.drarenor.dwapiplatform.devtool.ToolMainTestSupport;

/**
 * 安裝/升級平台數據庫 (job 10)。數據庫位址、名稱、帳號、密碼取自環境變數 DW_DB_ADDRESS, DW_DB_NAME, DW_DB_USER,
 * DW_DB_PASSWORD, 預設值與 .ci/run 建立的相同; 數據庫每次重建為空。
 */
public class DatabaseUpgraderTest {

    private static final String ADDRESS = setting("DW_DB_ADDRESS", "127.0.0.1:3306");
    private static final String NAME = setting("DW_DB_NAME", "dwdevtool_test");
    private static final String USER = setting("DW_DB_USER", "dwdevtool");
    private static final String PASSWORD = setting("DW_DB_PASSWORD", "dwdevtool_pw");

    private static File tool;

    @BeforeClass
    public static void setUp() throws Exception {
        tool = new File(ToolMainTestSupport.prepareWorkspace("DatabaseUpgraderTest"), "tool");
        execute("DROP DATABASE IF EXISTS `" + NAME + "`", "CREATE DATABASE `" + NAME + "`");
    }

    @Test
    public void installThenUpgradeNewerVersionThenRollBackFailedUpgrade() throws Exception {
        ToolMainTestSupport.runToolMain("10", ADDRESS, NAME, USER, PASSWORD, "1", "N", "Y", "4");
        assertEquals(set("dw_platform_info", "dw_service_info", "dw_service_log"), tables());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("2.0.2.1001,N,2024-06-20," + today, platformInfo());

        // 新版本資料夾與 version.info 的新一行 (ToolInfoUtils 每個 JVM 只讀一次 version.info)
        newVersion("2.0.2.1002", "2024-12-01", "#2024-11-01;\n\nCREATE TABLE dw_service_tag (\n  tag varchar(50)\n);\n");
        ToolMainTestSupport.runToolMain("10", ADDRESS, NAME, USER, PASSWORD, "1", "Y", "4");
        assertTrue(tables().contains("dw_service_tag"));
        assertEquals("2.0.2.1002,N,2024-12-01," + today, platformInfo());
        assertTrue(FileUtils.readFileToString(new File(tool, "sql/backup.sql"), StandardCharsets.UTF_8)
                .contains("INSERT INTO dw_platform_info VALUES('2.0.2.1001','N','2024-06-20'"));

        // 失敗的升級: 已提交的資料與新建的表由 backup.sql 還原
        execute("INSERT INTO dw_service_info (service_name) VALUES ('O''Brien')");
        newVersion("2.0.2.1003", "2025-01-15", "#2024-12-10;\n\nUPDATE dw_service_info SET service_name = 'x';\n\n"
                + "#2024-12-10;\n\nCREATE TABLE dw_service_tmp (\n  id int\n);\n\n#2024-12-10;\n\nINSERT INTO dw_missing VALUES (1);\n");
        String output = ToolMainTestSupport.runToolMain("10", ADDRESS, NAME, USER, PASSWORD, "1", "Y");
        assertTrue(output.endsWith("請按下Enter鍵結束..."));
        assertTrue(FileUtils.readFileToString(new File(tool, "error.log"), StandardCharsets.UTF_8).contains("dw_missing"));
        assertFalse(tables().contains("dw_service_tmp"));
        assertEquals("2.0.2.1002,N,2024-12-01," + today, platformInfo());
        assertEquals("O'Brien", query("SELECT service_name FROM dw_service_info"));
    }

    private static String setting(String name, String defaultValue) {
        String value = System.getenv(name);
        return value == null ? defaultValue : value;
    }

    private static void newVersion(String version, String date, String upgradeSql) throws Exception {
        FileUtils.writeStringToFile(new File(tool, "sql/" + version + "/upgrade.sql"), upgradeSql, StandardCharsets.UTF_8);
        ToolInfoUtils.getVersions().add(version);
        ToolInfoUtils.getDates().add(date);
    }

    private static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://" + ADDRESS + "/" + NAME, USER, PASSWORD);
    }

    private static void execute(String... sqls) throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        }
    }

    private static Set<String> tables() throws Exception {
        Set<String> tables = new HashSet<>();
        try (Connection con = connect(); ResultSet rs = con.createStatement().executeQuery("SHOW TABLES")) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        return tables;
    }

    private static String platformInfo() throws Exception {
        return query("SELECT CONCAT_WS(',', version, isTenant, versionDate, updateDate) FROM dw_platform_info");
    }

    private static String query(String sql) throws Exception {
        try (Connection con = connect(); ResultSet rs = con.createStatement().executeQuery(sql)) {
            assertTrue(rs.next());
            return rs.getString(1);
        }
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }
}
