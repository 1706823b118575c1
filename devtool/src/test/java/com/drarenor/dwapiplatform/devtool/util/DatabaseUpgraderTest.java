/*
 * Drives job 10 against a real MySQL database to test installs, upgrades and rollbacks of the
 * platform schema. Each test starts from an empty database and a fresh copy of the sql folder. New
 * versions are added by writing an upgrade.sql folder and appending to the in-memory version and
 * date lists in ToolInfoUtils; the @Before step trims both lists back to their original length.
 * Helpers open a new connection for each batch or query, so checks see only what the tool
 * committed.
 */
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
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.drarenor.dwapiplatform.devtool.ToolMainTestSupport;

/**
 * 安裝/升級平台數據庫 (job 10)。數據庫位址、名稱、帳號、密碼取自環境變數 DW_DB_ADDRESS, DW_DB_NAME, DW_DB_USER,
 * DW_DB_PASSWORD, 預設值與 .ci/run 建立的相同; 數據庫每次重建為空。
 */
public class DatabaseUpgraderTest {

    /**
     * Environment variable if set, otherwise the default.
     */
    private static final String ADDRESS = setting("DW_DB_ADDRESS", "127.0.0.1:3306");
    private static final String NAME = setting("DW_DB_NAME", "dwdevtool_test");
    private static final String USER = setting("DW_DB_USER", "dwdevtool");
    private static final String PASSWORD = setting("DW_DB_PASSWORD", "dwdevtool_pw");

    private static File tool;
    /**
     * Number of versions read from version.info; anything past this index was added by a test.
     */
    private static int versionCount;

    @BeforeClass
    public static void setUp() throws Exception {
        // The workspace is prepared before the first getVersions call, so version.info is read
        // from the copy.
        tool = new File(ToolMainTestSupport.prepareWorkspace("DatabaseUpgraderTest"), "tool");
        versionCount = ToolInfoUtils.getVersions().size();
    }

    /** 每個測試從空數據庫、工作區原本的 sql 資料夾與 version.info 開始 */
    @Before
    public void emptyDatabaseAndSqlFolder() throws Exception {
        // Backticks quote the database name; drop then create leaves an empty schema.
        execute("DROP DATABASE IF EXISTS `" + NAME + "`", "CREATE DATABASE `" + NAME + "`");
        FileUtils.deleteDirectory(new File(tool, "sql"));
        FileUtils.copyDirectory(new File("../workspace/demo_backend/tool/sql"), new File(tool, "sql"));
        // The lists live for the whole JVM; clearing the subList removes the tail in place, so
        // with 1 original version and 2 added ones, the entries at indexes 1 and 2 go.
        ToolInfoUtils.getVersions().subList(versionCount, ToolInfoUtils.getVersions().size()).clear();
        ToolInfoUtils.getDates().subList(versionCount, ToolInfoUtils.getDates().size()).clear();
    }

    @Test
    public void installThenUpgradeNewerVersionThenRollBackFailedUpgrade() throws Exception {
        install();
        assertEquals(set("dw_platform_info", "dw_service_info", "dw_service_log"), tables());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The row holds version, tenant flag, the version's date from version.info and today as
        // the update date.
        assertEquals("2.0.2.1001,N,2024-06-20," + today, platformInfo());

        // 新版本資料夾與 version.info 的新一行 (ToolInfoUtils 每個 JVM 只讀一次 version.info)
        newVersion("2.0.2.1002", "2024-12-01", "#2024-11-01;\n\nCREATE TABLE dw_service_tag (\n  tag varchar(50)\n);\n");
        // Unlike install(), this run has no N answer.
        ToolMainTestSupport.runToolMain("10", ADDRESS, NAME, USER, PASSWORD, "1", "Y", "4");
        assertTrue(tables().contains("dw_service_tag"));
        assertEquals("2.0.2.1002,N,2024-12-01," + today, platformInfo());
        // Before upgrading, the tool wrote the existing platform row into backup.sql as an INSERT.
        assertTrue(FileUtils.readFileToString(new File(tool, "sql/backup.sql"), StandardCharsets.UTF_8)
                .contains("INSERT INTO dw_platform_info VALUES('2.0.2.1001','N','2024-06-20'"));

        // 失敗的升級: 已提交的資料與新建的表由 backup.sql 還原
        execute("INSERT INTO dw_service_info (service_name) VALUES ('O''Brien')");
        // The first two statements succeed, and the third fails on a table that does not exist, so
        // the run must undo both.
        newVersion("2.0.2.1003", "2025-01-15", "#2024-12-10;\n\nUPDATE dw_service_info SET service_name = 'x';\n\n"
                + "#2024-12-10;\n\nCREATE TABLE dw_service_tmp (\n  id int\n);\n\n#2024-12-10;\n\nINSERT INTO dw_missing VALUES (1);\n");
        String output = ToolMainTestSupport.runToolMain("10", ADDRESS, NAME, USER, PASSWORD, "1", "Y");
        // Without the trailing 4 the run still ends at the closing Enter prompt, because the
        // failure stops the job.
        assertTrue(output.endsWith("請按下Enter鍵結束..."));
        assertTrue(FileUtils.readFileToString(new File(tool, "error.log"), StandardCharsets.UTF_8).contains("dw_missing"));
        assertFalse(tables().contains("dw_service_tmp"));
        assertEquals("2.0.2.1002,N,2024-12-01," + today, platformInfo());
        // The UPDATE is undone by the restore from backup.sql, quote intact.
        assertEquals("O'Brien", query("SELECT service_name FROM dw_service_info"));
    }

    @Test
    public void installAndUpgradeRunVersionFoldersInNumericOrder() throws Exception {
        // 2.0.9 must run before 2.0.10, which alters the table 2.0.9 creates; in string order
        // 2.0.10 would run first and fail.
        newVersion("2.0.9.1000", "2024-12-01", "#2024-11-01;\n\nCREATE TABLE dw_service_tag (\n  tag varchar(50)\n);\n");
        newVersion("2.0.10.1000", "2025-02-01", "#2025-01-01;\n\nALTER TABLE dw_service_tag ADD COLUMN note varchar(50);\n");
        install();
        assertEquals("2.0.10.1000", query("SELECT version FROM dw_platform_info"));
        newVersion("2.0.11.1000", "2025-04-01", "#2025-03-01;\n\nCREATE TABLE dw_service_note (\n  note varchar(50)\n);\n");
        // Same rule on upgrade: 2.0.11 creates the table that 2.0.100 alters.
        newVersion("2.0.100.1000", "2025-06-01", "#2025-05-01;\n\nALTER TABLE dw_service_note ADD COLUMN tag varchar(50);\n");
        ToolMainTestSupport.runToolMain("10", ADDRESS, NAME, USER, PASSWORD, "1", "Y", "4");
        assertEquals("2.0.100.1000", query("SELECT version FROM dw_platform_info"));
    }

    @Test
    public void backupErrorStopsUpgradeAndKeepsLastBackup() throws Exception {
        install();
        // 舊數據庫常見的零日期, 驅動程式讀取時拋出 SQLException
        execute("SET sql_mode = ''", "CREATE TABLE dw_legacy (created datetime NOT NULL)",
                "INSERT INTO dw_legacy VALUES ('0000-00-00 00:00:00')");
        // table.info lists the tables to back up; including dw_legacy makes the backup read the
        // bad row.
        FileUtils.writeStringToFile(new File(tool, "sql/table.info"), "dw_platform_info\ndw_legacy\n", StandardCharsets.UTF_8);
        // Marker content that must survive, proving a failed backup does not overwrite the last
        // good one.
        FileUtils.writeStringToFile(new File(tool, "sql/backup.sql"), "-- last backup", StandardCharsets.UTF_8);
        newVersion("2.0.2.1002", "2024-12-01", "#2024-11-01;\n\nCREATE TABLE dw_service_tag (\n  tag varchar(50)\n);\n");
        ToolMainTestSupport.runToolMain("10", ADDRESS, NAME, USER, PASSWORD, "1", "Y", "4");
        // The backup error stops the job before any upgrade statement runs.
        assertFalse(tables().contains("dw_service_tag"));
        assertEquals("-- last backup", FileUtils.readFileToString(new File(tool, "sql/backup.sql"), StandardCharsets.UTF_8));
    }

    @Test
    public void failedUpgradeRestoresBackedUpRowsUnchanged() throws Exception {
        install();
        // The key holds backticks and dollar signs, and the binary columns hold a zero byte, 0xFF
        // and a newline; the second row is all NULL.
        execute("CREATE TABLE dw_service_file (`key` varchar(50), content longblob, digest varbinary(16))",
                "INSERT INTO dw_service_file VALUES ('a`b`$$c', X'00FF0A', X'CAFE'), ('b', NULL, NULL)");
        // 以 Windows 換行存檔的 table.info
        FileUtils.writeStringToFile(new File(tool, "sql/table.info"), "dw_service_file\r\ndw_platform_info\r\n", StandardCharsets.UTF_8);
        // DELETE empties the table, then the last statement fails, so restoring the deleted rows
        // is what the assertion checks.
        newVersion("2.0.2.1002", "2024-12-01", "#2024-11-01;\n\nDELETE FROM dw_service_file;\n\n"
                + "#2024-11-01;\n\nCREATE TABLE dw_service_tag (\n  tag varchar(50)\n);\n\n#2024-11-01;\n\nINSERT INTO dw_missing VALUES (1);\n");
        ToolMainTestSupport.runToolMain("10", ADDRESS, NAME, USER, PASSWORD, "1", "Y");
        // CONCAT_WS skips NULLs, so the all-NULL row reads b,1 while the first reads
        // key,00FF0A,CAFE,0.
        assertEquals("a`b`$$c,00FF0A,CAFE,0;b,1", query("SELECT GROUP_CONCAT(CONCAT_WS(',', `key`, HEX(content), HEX(digest),"
                + " content IS NULL) ORDER BY `key` SEPARATOR ';') FROM dw_service_file"));
    }

    @Test
    public void failedFirstInstallDropsOnlyItsOwnTables() throws Exception {
        // 先前執行留下的 backup.sql, 不屬於這次安裝
        FileUtils.writeStringToFile(new File(tool, "sql/backup.sql"), "CREATE TABLE dw_stale (id int);\n\n", StandardCharsets.UTF_8);
        // The table is created and then the insert fails, so the whole first install must be
        // undone.
        newVersion("2.0.2.1002", "2024-12-01", "#2024-11-01;\n\nCREATE TABLE IF NOT EXISTS dw_service_tag (\n  tag varchar(50)\n);\n\n"
                + "#2024-11-01;\n\nINSERT INTO dw_missing VALUES (1);\n");
        // Install answers without the trailing 4, since the failure ends the job.
        ToolMainTestSupport.runToolMain("10", ADDRESS, NAME, USER, PASSWORD, "1", "N", "Y");
        // An empty set means the tool dropped the tables the install created but did not run the
        // stale CREATE from backup.sql.
        assertEquals(set(), tables());
    }

    private static String setting(String name, String defaultValue) {
        String value = System.getenv(name);
        return value == null ? defaultValue : value;
    }

    /**
     * Fresh install path: N then Y, then 4 after the job finishes.
     */
    private static void install() throws Exception {
        ToolMainTestSupport.runToolMain("10", ADDRESS, NAME, USER, PASSWORD, "1", "N", "Y", "4");
    }

    /**
     * Writes sql/<version>/upgrade.sql and appends to both lists together, so index i in versions
     * matches index i in dates.
     */
    private static void newVersion(String version, String date, String upgradeSql) throws Exception {
        FileUtils.writeStringToFile(new File(tool, "sql/" + version + "/upgrade.sql"), upgradeSql, StandardCharsets.UTF_8);
        ToolInfoUtils.getVersions().add(version);
        ToolInfoUtils.getDates().add(date);
    }

    /**
     * Each call opens a new connection; callers close it with try-with-resources.
     */
    private static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://" + ADDRESS + "/" + NAME, USER, PASSWORD);
    }

    /**
     * Statements run in order on one connection with the driver's default autocommit, so each is
     * committed at once.
     */
    private static void execute(String... sqls) throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        }
    }

    /**
     * SHOW TABLES lists only the test database, the one named in the connection URL.
     */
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

    /**
     * Fails the test if there is no row, and returns only the first column of the first row.
     */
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
