/*
 * Installs or upgrades the platform's MySQL schema from a console dialogue, running the SQL files
 * kept in one folder per version under the tool's SQL path. installOrUpgradeDB reads the
 * connection details into static fields that every other method reuses, then asks
 * getDWPlatformInfo whether the dw_platform_info table exists. If it does, old column names and
 * missing date columns are migrated and the upgrade menu starts; if not, the install menu first
 * creates and fills that table. An upgrade collects statements from each chosen version folder,
 * filtered by release-date tags, and runs them in one transaction. Before running, the listed
 * tables are dumped to backup.sql, and that file is replayed on failure or on request.
 */
package com.drarenor.dwapiplatform.devtool.util;

import com.drarenor.dwapiplatform.devtool.sql.DWPlatformInfoSql;
import com.drarenor.dwapiplatform.devtool.vo.DWPlatformInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class DatabaseUpgrader {

    /**
     * Shared connection state: installOrUpgradeDB must set this and the account and password
     * fields before any method that opens a connection is called.
     */
    public static String dbConnectionString;
    public static String dbIPAndPort;
    public static String dbName;
    public static String account;
    public static String password;
    /**
     * When true, excuteSql takes no backup and writeCreateRollBack replaces backup.sql instead of
     * appending to it; installFlow sets it for a fresh install and clears it before entering the
     * upgrade menu.
     */
    public static boolean firstInstall = false;
    /**
     * Shared yyyy-MM-dd format used to stamp update dates and to parse dates in compareDate, so
     * every stored date must be in this form to compare correctly.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Root folder holding one subfolder per version plus table.info, backup.sql and error.log.
     */
    public static String SQL_FOLDER_PATH = ToolInfoUtils.getSQLPath();
    /**
     * backupDB replaces this file, writeCreateRollBack appends to it (or replaces it on a first
     * install), and updateToPrevBackUp replays it.
     */
    public static String BACK_UP_FILE_PATH = SQL_FOLDER_PATH + ToolInfoUtils.SR + "backup.sql";

    /**
     * 更新資料庫或安裝微服務平臺資料庫
     * 
     * @param scanner
     * @throws Exception
     */
    public static void installOrUpgradeDB(Scanner scanner) throws Exception{
        System.out.println("請輸入數據庫IP:Port(例如192.168.0.1:3306)");
        System.out.print(">>>");
        dbIPAndPort = scanner.nextLine();
        System.out.println("請輸入數據庫名稱");
        System.out.print(">>>");
        dbName = scanner.nextLine();
        dbConnectionString = "jdbc:mysql://" + dbIPAndPort + "/" + dbName;
        System.out.println("請輸入數據庫帳號(必須要有create, alter table權限)");
        System.out.print(">>>");
        account = scanner.nextLine();
        System.out.println("請輸入數據庫密碼");
        System.out.print(">>>");
        password = scanner.nextLine();
        // Reading the table state first decides the path: an installed table goes through column
        // migration and then the upgrade menu, and a missing table goes to the install menu.
        DWPlatformInfo dwPlatformInfo = getDWPlatformInfo(scanner);
        if (dwPlatformInfo.isInstall()) {
            checkAndUpgradeDWPlatformInfo(scanner, dwPlatformInfo);
            upgradeFlow(scanner, dwPlatformInfo);
        } else {
            installFlow(scanner);
        }
    }

    /**
     * 檢查微服務平臺資料表以及進行更新
     * 
     * @param scanner
     * @throws Exception
     */
    public static void checkAndUpgradeDWPlatformInfo(Scanner scanner, DWPlatformInfo dwPlatformInfo)
            throws Exception {
        // Each step below changes the table layout on its own connection, so the order does not
        // matter, but all of them must finish before upgradeFlow reads the version and dates.
        if (dwPlatformInfo.isInstall()) {
            if (dwPlatformInfo.isHaveOldPlatformVersionFields()) {
                adjumentDWPlatformInfoPlatformVersionToVersion(scanner);
            }
            if (dwPlatformInfo.isHaveOldIsTenendFields()) {
                adjumentDWPlatformInfoIsTenandToIsTenant(scanner);
            }
            // The returned date is copied into both fields of the passed object, so the caller's
            // upgradeFlow sees the new dates without another query.
            if (!dwPlatformInfo.isHaveVersionDateAndUpdateDate()) {
                String newDate = initialDWPlatformVersionDateAndUpdateDate(scanner);
                dwPlatformInfo.setVersionDate(newDate);
                dwPlatformInfo.setUpdateDate(newDate);

            }
        }
    }

    /**
     * 讀取微服務平臺資料表的安裝狀態、欄位與版本資訊
     * 
     * @param scanner
     * @return 微服務平臺資料表資訊
     * @throws Exception
     */
    public static DWPlatformInfo getDWPlatformInfo(Scanner scanner) throws Exception {
        // Starts with every flag false and version and dates null, which is what a caller sees
        // when the table does not exist.
        DWPlatformInfo dwPlatformInfo = new DWPlatformInfo();
        try (Connection con = DriverManager.getConnection(dbConnectionString, account, password)) {
            // The three queries share one Statement, so each result set is fully read before the
            // next query runs; running a new query on a Statement closes its previous result set.
            try (Statement st = con.createStatement()) {
                ResultSet checkDWPlatformInfoResultSet = st.executeQuery(DWPlatformInfoSql.CHECK_TABLE_EXISTS);
                // Any row from the existence check counts as installed; no row leaves the defaults
                // and skips the column and value reads.
                if (checkDWPlatformInfoResultSet.next()) {
                    dwPlatformInfo.setInstall(true);
                    // 檢查資料表是否還是舊的欄位名稱，以及是否已有日期欄位
                    ResultSet selectDWPlatformInfoFiledsResultSet = st.executeQuery(DWPlatformInfoSql.SHOW_COLUMNS);
                    boolean haveVersionDateAndUpdateDate = false;
                    boolean haveVersionDate = false;
                    boolean haveUpdateDate = false;
                    // The column scan must come before the SELECT, because the flags it sets
                    // choose which column names the value reads below use.
                    while (selectDWPlatformInfoFiledsResultSet.next()) {
                        String fieldName = selectDWPlatformInfoFiledsResultSet.getString("Field");
                        if ("platform_version".equals(fieldName)) {
                            dwPlatformInfo.setHaveOldPlatformVersionFields(true);
                        }
                        if ("isTenand".equals(fieldName)) {
                            dwPlatformInfo.setHaveOldIsTenendFields(true);
                        }
                        if ("versionDate".equals(fieldName)) {
                            haveVersionDate = true;
                        }
                        if ("updateDate".equals(fieldName)) {
                            haveUpdateDate = true;
                        }
                    }
                    // Both date columns must exist; if only one does, the flag stays false and
                    // checkAndUpgradeDWPlatformInfo tries to add both.
                    if (haveVersionDate && haveUpdateDate) {
                        haveVersionDateAndUpdateDate = true;
                    }
                    dwPlatformInfo.setHaveVersionDateAndUpdateDate(haveVersionDateAndUpdateDate);
                    // 依目前的欄位名稱讀取版本資訊
                    ResultSet selectDWPlatformInfo = st.executeQuery(DWPlatformInfoSql.SELECT_TABLE);
                    // Each row overwrites the same fields, so with several rows the last one read
                    // wins.
                    while (selectDWPlatformInfo.next()) {
                        String version = null;
                        if (dwPlatformInfo.isHaveOldPlatformVersionFields()) {
                            version = selectDWPlatformInfo.getString("platform_version");
                        } else {
                            version = selectDWPlatformInfo.getString("version");
                        }
                        dwPlatformInfo.setVersion(version);
                        boolean isTenant = false;
                        if (dwPlatformInfo.isHaveOldIsTenendFields()) {
                            // The tenant flag is true only for a non-null value equal to Y in any
                            // case; null, N or any other text gives false.
                            isTenant = null != selectDWPlatformInfo.getString("isTenand")
                                    && selectDWPlatformInfo.getString("isTenand").equalsIgnoreCase("Y");
                        } else {
                            isTenant = null != selectDWPlatformInfo.getString("isTenant")
                                    && selectDWPlatformInfo.getString("isTenant").equalsIgnoreCase("Y");
                        }
                        dwPlatformInfo.setTenant(isTenant);
                        // The dates are read only when both columns exist, otherwise they stay
                        // null and the date migration fills them.
                        if (haveVersionDateAndUpdateDate) {
                            String versionDate = selectDWPlatformInfo.getString("versionDate");
                            dwPlatformInfo.setVersionDate(versionDate);
                            String updateDate = selectDWPlatformInfo.getString("updateDate");
                            dwPlatformInfo.setUpdateDate(updateDate);
                        }
                    }
                }
            } catch (SQLException e) {
                System.out.println(e.getMessage());
                log(e.getMessage());
                throw e;
            }
        }
        return dwPlatformInfo;
    }

    /**
     * 微服務平臺資料表欄位為platform_version要變更為version
     * 
     * @param scanner
     * @throws Exception
     */
    public static void adjumentDWPlatformInfoPlatformVersionToVersion(Scanner scanner) throws Exception {
        try (Connection con = DriverManager.getConnection(dbConnectionString, account, password)) {
            con.setAutoCommit(false);
            try (Statement st = con.createStatement()) {
                // The steps run in this order so values are copied into the new column before the
                // old one is dropped; a SQLException rolls back, restores auto-commit, logs and
                // rethrows.
                st.execute(DWPlatformInfoSql.ALTER_TABLE_ADD_COLUMN_VERSION);
                st.execute(DWPlatformInfoSql.UPDATE_TABLE_VERSION_FROM_PLATFORM_VERSION);
                st.execute(DWPlatformInfoSql.ALTER_TABLE_DROP_COLUMN_PLATFORM_VERSION);
            } catch (SQLException e) {
                con.rollback();
                con.setAutoCommit(true);
                System.out.println(e.getMessage());
                log(e.getMessage());
                throw e;
            }
            con.commit();
            con.setAutoCommit(true);
        }
    }

    /**
     * 微服務平臺資料表欄位為isTenand要變更為isTenant
     * 
     * @param scanner
     * @throws Exception
     */
    public static void adjumentDWPlatformInfoIsTenandToIsTenant(Scanner scanner) throws Exception {
        try (Connection con = DriverManager.getConnection(dbConnectionString, account, password)) {
            con.setAutoCommit(false);
            try (Statement st = con.createStatement()) {
                // Same add, copy and drop order as the version-column migration, here for the
                // tenant flag column.
                st.execute(DWPlatformInfoSql.ALTER_TABLE_ADD_COLUMN_IS_TENANT);
                st.execute(DWPlatformInfoSql.UPDATE_TABLE_IS_TENANT_FROM_IS_TENAND);
                st.execute(DWPlatformInfoSql.ALTER_TABLE_DROP_COLUMN_IS_TENAND);
            } catch (SQLException e) {
                con.rollback();
                con.setAutoCommit(true);
                System.out.println(e.getMessage());
                log(e.getMessage());
                throw e;
            }
            con.commit();
            con.setAutoCommit(true);
        }
    }

    /**
     * Keeps prompting until the text parses as yyyy-MM-dd and returns the text as typed, not a
     * reformatted date.
     */
    public static String inputAndCheckValidVersionDate(Scanner scanner) throws Exception {
        String versionDate = scanner.nextLine();
        boolean validVersionDate = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Each failed parse prints the format hint and reads a new line, so the loop ends only on
        // input that parses.
        while (!validVersionDate) {

            try {
                sdf.parse(versionDate);
                validVersionDate = true;
            } catch (ParseException exception) {
                System.out.println("日期格式輸入錯誤!請重新輸入");
                System.out.println("日期格式為yyyy-MM-dd(例如2019-11-04)");
                System.out.print(">>>");
                versionDate = scanner.nextLine();
            }
        }
        return versionDate;
    }

    /**
     * 微服務平臺資料表欄位增加版本發佈日期與更新日期 此功能為工具升級第一次使用時，需由使用者手動輸入版本的發佈日期
     * 
     * @param scanner
     * @throws Exception
     */
    public static String initialDWPlatformVersionDateAndUpdateDate(Scanner scanner) throws Exception {
        System.out.println("微服務平台數據庫升級工具有增加新功能，需要使用者手動輸入升級前版本的發佈日期，發佈日期可以詢問DAP微服務平台人員");
        System.out.println("日期格式為yyyy-MM-dd(例如2019-11-04)");
        System.out.print(">>>");
        // The date is asked for before any connection opens, so a user who stops at the prompt
        // leaves the table unchanged.
        String versionDate = inputAndCheckValidVersionDate(scanner);
        try (Connection con = DriverManager.getConnection(dbConnectionString, account, password)) {
            con.setAutoCommit(false);
            try (Statement st = con.createStatement()) {
                // Both columns are added before the UPDATE below, whose two placeholders receive
                // the same entered date as version date and update date.
                st.execute(DWPlatformInfoSql.ALTER_TABLE_ADD_COLUMN_VERSION_DATE);
                st.execute(DWPlatformInfoSql.ALTER_TABLE_ADD_COLUMN_UPDATE_DATE);
            } catch (SQLException e) {
                con.rollback();
                con.setAutoCommit(true);
                System.out.println(e.getMessage());
                log(e.getMessage());
                throw e;
            }
            // The UPDATE runs on the same connection and transaction as the column changes, and
            // commit happens only after both blocks succeed.
            try (PreparedStatement ps = con
                    .prepareStatement(DWPlatformInfoSql.UPDATE_TABLE_VERSION_DATE_AND_UPDATE_DATE)) {
                ps.setString(1, versionDate);
                ps.setString(2, versionDate);
                ps.executeUpdate();
            } catch (SQLException e) {
                con.rollback();
                con.setAutoCommit(true);
                System.out.println(e.getMessage());
                log(e.getMessage());
                throw e;
            }
            con.commit();
            con.setAutoCommit(true);
        }
        return versionDate;
    }

    /**
     * 初始化安裝微服務平臺資料表dw_platform_info
     * 
     * @param scanner
     * @throws Exception
     */
    public static void initialDWPlatformInfo(Scanner scanner) throws Exception {
        // Creates the dw_platform_info table; installFlow calls this only after the upgrade SQL
        // has run and right before inserting the first row.
        try (Connection con = DriverManager.getConnection(dbConnectionString, account, password)) {
            con.setAutoCommit(false);
            try (Statement st = con.createStatement()) {
                st.execute(DWPlatformInfoSql.CREATE_TABLE);
            } catch (SQLException e) {
                con.rollback();
                con.setAutoCommit(true);
                System.out.println(e.getMessage());
                log(e.getMessage());
                throw e;
            }
            con.commit();
            con.setAutoCommit(true);
        }
    }

    /**
     * Orders version folder names by versionCompare, number by number, so 1.9 comes before 1.10.
     */
    private static final Comparator<String> VERSION_ORDER = (a, b) -> a.equals(b) ? 0 : versionCompare(a, b) ? -1 : 1;

    /**
     * 讀取工具底下所有的版本號資料夾
     * 
     * @return 目標版本號資料夾
     * @throws Exception
     */
    public static TreeMap<String, String> getVersionList() throws Exception {
        TreeMap<String, String> versionList = new TreeMap<String, String>(VERSION_ORDER);
        try {
            File file = new File(SQL_FOLDER_PATH);
            File[] tempList = file.listFiles();

            // Only directories are taken, so files in the same folder such as table.info,
            // backup.sql and error.log are ignored; every folder name must be a dotted number that
            // versionCompare can parse.
            for (int index = 0; index < tempList.length; index++) {
                if (tempList[index].isDirectory()) {
                    versionList.put(tempList[index].getName(), tempList[index].toString());
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            log(e.getMessage());
            throw e;
        }
        return versionList;
    }

    /**
     * 計算預計更新到版本號與目前版本號的差異版本號
     * 
     * @param lastVersion    目前最新版本號
     * @param versionMap     所有版本號
     * @param currentVersion 使用者的微服務平臺資料表版本號
     * @return
     */
    public static Map<String, String> updateToChooseVersion(String lastVersion, Map<String, String> versionMap,
            String currentVersion) {
        // Uses the same version order as getVersionList, so the selected folders keep their
        // oldest-first order.
        Map<String, String> updateMap = new TreeMap<String, String>(VERSION_ORDER);
        // 與目前版本號比較，沒有比較到的就應該要被選出來執行升級
        if (!lastVersion.equals(currentVersion)) {
            for (String version : versionMap.keySet()) {
                if (versionCompare(currentVersion, version)) {
                    updateMap.put(version, versionMap.get(version));
                }
            }
            // 初次安裝，還沒有current version，應該要執行所有目標版本號的upgarde.sql和upgarde-tenant.sql
        } else if (null == currentVersion) {
            updateMap.putAll(versionMap);
        }
        return updateMap;
    }

    // currentVersion < targetVersion -> return true
    // currentVersion > targetVersion -> return false
    public static boolean versionCompare(String currentVersion, String targetVersion) {
        // The number of parts is taken from the target, and the checks below read positions 0 to
        // 3, so both strings need at least four dot-separated integers.
        String[] targetVersionSplited = targetVersion.split("\\.");
        String[] currentVersionSplited = currentVersion.split("\\.");

        int versionNums = targetVersionSplited.length;
        int[] targetVersionNums = new int[versionNums];
        int[] currentVersionNums = new int[versionNums];
        for (int i = 0; i < versionNums; i++) {
            targetVersionNums[i] = Integer.parseInt(targetVersionSplited[i]);
            currentVersionNums[i] = Integer.parseInt(currentVersionSplited[i]);
        }
        if (targetVersionNums[0] > currentVersionNums[0]) {
            return true;
        } else if (targetVersionNums[0] == currentVersionNums[0]) {
            if (targetVersionNums[1] > currentVersionNums[1]) {
                return true;
            } else if (targetVersionNums[1] == currentVersionNums[1]) {
                if (targetVersionNums[2] > currentVersionNums[2]) {
                    return true;
                } else if (targetVersionNums[2] == currentVersionNums[2] && targetVersionNums[3] >= currentVersionNums[3]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 安裝微服務平臺後，將資訊紀錄至微服務平臺資料表dw_platform_info
     * 
     * @param version         出包的版本號
     * @param isTenant        微服務平臺是否為多租戶版本
     * @param newVersionDate  預計更新到的目標版本號日期
     * @param newUpdateDate   更新微服務平臺資料表資訊的日期
     * @throws Exception
     */
    public static void insertDWPlatformInfo(String version, boolean isTenant, String newVersionDate,
            String newUpdateDate) throws Exception {
        try (Connection con = DriverManager.getConnection(dbConnectionString, account, password)) {
            con.setAutoCommit(false);
            try (Statement st = con.createStatement()) {
                // The four placeholders take version, tenant flag, version date and update date in
                // that order.
                PreparedStatement ps = con.prepareStatement(DWPlatformInfoSql.INSERT_TABLE);
                ps.setString(1, version);
                // The flag is stored as Y or N, the same values getDWPlatformInfo reads back
                // case-insensitively.
                if (isTenant) {
                    ps.setString(2, "Y");
                } else {
                    ps.setString(2, "N");
                }
                ps.setString(3, newVersionDate);
                ps.setString(4, newUpdateDate);
                ps.executeUpdate();
                System.out.println("版本更新成功，當前版本為:" + version);
            } catch (SQLException e) {
                con.rollback();
                con.setAutoCommit(true);
                System.out.println("版本更新失敗!!" + e.getMessage());
                log(e.getMessage());
                throw e;
            }
            con.commit();
            con.setAutoCommit(true);
        }
    }

    /**
     * 更新後，將最新版本號資訊更新至微服務平臺資料表dw_platform_info
     * 
     * @param newVersion     目標版本號
     * @param newVersionDate 目標版本號日期
     * @param newUpdateDate  更新微服務平臺資料表資訊的日期
     * @throws Exception
     */
    public static void updateDWPlatformInfo(String newVersion, String newVersionDate, String newUpdateDate) throws Exception{
        try (Connection con = DriverManager.getConnection(dbConnectionString, account, password)) {
            con.setAutoCommit(false);
            try (Statement st = con.createStatement()) {
                // Placeholders are version, version date and update date in that order.
                PreparedStatement ps = con.prepareStatement(DWPlatformInfoSql.UPDATE_TABLE_FOR_UPGRADE);
                ps.setString(1, newVersion);
                ps.setString(2, newVersionDate);
                ps.setString(3, newUpdateDate);
                ps.executeUpdate();
                System.out.println("版本更新成功，當前版本為:" + newVersion);
            } catch (SQLException e) {
                con.rollback();
                con.setAutoCommit(true);
                System.out.println("版本更新失敗!!" + e.getMessage());
                log(e.getMessage());
                throw e;
            }
            con.commit();
            con.setAutoCommit(true);
        }
    }

    /**
     * 安裝流程
     * 
     * @param scanner
     * @throws Exception
     */
    public static void installFlow(Scanner scanner) throws Exception{
        boolean isTenant = false;
        System.out.println("無微服務平台數據庫版本訊息，請問是:");
        System.out.println("1.首次安裝微服務平台數據庫");
        System.out.println("2.首次透過微服務平台開發工具更新數據庫");
        System.out.println("3.離開");
        System.out.print(">>>");
        switch (scanner.nextLine()) {
        case "1":
            // Set before updateDB so excuteSql skips the backup, since no platform tables exist
            // yet to dump.
            firstInstall = true;
            System.out.println("請輸入是否為多租戶環境[Y/N]:");
            System.out.print(">>>");
            // 多租戶選擇
            isTenant = scanner.nextLine().equalsIgnoreCase("Y");
            // 計算預計更新的版本
            TreeMap<String, String> versionMap = getVersionList();
            // The latest version comes from the tool's own info, while the list printed below is
            // every version folder, since a fresh install runs them all.
            String lastVersion = ToolInfoUtils.getLastetVersion();
            System.out.println("預計版本更新清單:");
            for (String key : versionMap.keySet()) {
                System.out.println(key);
            }
            System.out.println("[您要更新至版本" + lastVersion + "]，是否確定[Y/N]?");
            System.out.print(">>>");
            // Any answer other than Y returns without touching the database.
            if ("Y".equalsIgnoreCase(scanner.nextLine())) {
                // 更新資料庫
                updateDB(versionMap, null, null, isTenant);
                // 將數據庫微服務平臺版本訊息更新至資料表
                String lastVersionDate = ToolInfoUtils.getDateByVersion(lastVersion);
                String newUpdateDate = DATE_FORMAT.format(new Date());
                // The info table is created after the upgrade SQL runs, so it exists only if all
                // statements succeeded; its first row records the latest version and its release
                // date.
                initialDWPlatformInfo(scanner);
                insertDWPlatformInfo(lastVersion, isTenant, lastVersionDate, newUpdateDate);
                // 進入更新流程
                DWPlatformInfo dwPlatformInfo = getDWPlatformInfo(scanner);
                // Cleared before the upgrade menu so later upgrades take backups and append
                // rollback statements again.
                firstInstall = false;
                upgradeFlow(scanner, dwPlatformInfo);
            }
            break;
        case "2":
            // 選擇是否多租戶
            System.out.println("請輸入是否為多租戶環境[Y/N]:");
            System.out.print(">>>");
            isTenant = scanner.nextLine().equalsIgnoreCase("Y");
            System.out.println("請輸入微服務平台版本號");
            System.out.println("舊的版本請參考[DWApiGateway/WEB-INF/lib/DWService-版本號.jar]");
            System.out.println("新的版本請參考[產品名稱_backend/platform/lib/dwapiplatform-service-版本號.jar]");
            System.out.print(">>>");
            // The version is typed freely and stored as is, but later upgrades pass it to
            // versionCompare, so it must be four dot-separated numbers.
            String currentVersion = scanner.nextLine();
            // 初始化數據庫微服務平臺版本訊息資料表
            System.out.println("請輸入版本的發佈日期，發佈日期可以詢問DAP微服務平台人員");
            System.out.println("日期格式為yyyy-MM-dd(例如2019-11-04)");
            System.out.print(">>>");
            // This date later filters date-tagged sections in the upgrade files, so only sections
            // tagged on or after it run.
            String currentVersionDate = inputAndCheckValidVersionDate(scanner);
            String newUpdateDate = DATE_FORMAT.format(new Date());
            initialDWPlatformInfo(scanner);
            insertDWPlatformInfo(currentVersion, isTenant, currentVersionDate, newUpdateDate);
            // 進入更新流程
            DWPlatformInfo dwPlatformInfo = getDWPlatformInfo(scanner);
            upgradeFlow(scanner, dwPlatformInfo);
            break;
        case "3":
            break;
        default:
            break;
        }

    }

    /**
     * 微服務平臺安裝完後，進行版本更新流程
     * 
     * @param scanner
     * @throws Exception
     */
    public static void upgradeFlow (Scanner scanner, DWPlatformInfo dwPlatformInfo) throws Exception{
        // The values are taken once from the passed object; each option that changes the table
        // re-reads it before the menu shows again.
        String currentVersion = dwPlatformInfo.getVersion();
        String currentVersionDate = dwPlatformInfo.getVersionDate();
        String currentUpdateDate = dwPlatformInfo.getUpdateDate();
        boolean isTenant = dwPlatformInfo.isTenant();
        System.out.println("[微服務平台數據庫版本為: " + currentVersion + " , 是否為多租戶: " + (isTenant ? "Y" : "N") + " , 版本日期:" + currentVersionDate + ", 更新日期:" + currentUpdateDate + "]");
        // 讀取所有版本號
        TreeMap<String, String> sqlVersions = getVersionList();
        System.out.println("1.更新至最新版");
        System.out.println("2.重新設定微服務平台數據庫版本");
        System.out.println("3.還原到上次備份版本");
        System.out.println("4.離開");
        System.out.print(">>>");
        switch (scanner.nextLine()) {
            case "1":
                // 執行sql
                String lastVersion = ToolInfoUtils.getLastetVersion();
                // Picks the folders from the current version up to the latest, which updateDB
                // filters further by the current version date.
                Map<String, String> choosedVersions = updateToChooseVersion(lastVersion, sqlVersions, currentVersion);
                System.out.println("預計執行以下版本的數據庫更新sql:");
                for (String key : choosedVersions.keySet()) {
                    System.out.println(key);
                }
                System.out.println("[您要從版本" + currentVersion + "更新至版本" + lastVersion + "]，是否確定[Y/N]?");
                System.out.print(">>>");
                if (scanner.nextLine().equalsIgnoreCase("Y")) {
                    // Receives the current version and date so already applied sections are
                    // skipped; after success the row gets the latest version, its release date and
                    // today's date.
                    updateDB(choosedVersions, currentVersion, currentVersionDate, isTenant);
                    // 更新後查詢微服務最新版本訊息，將數據庫微服務平臺版本訊息更新至資料表
                    String lastVersionDate = ToolInfoUtils.getDateByVersion(lastVersion);
                    String newUpdateDate = DATE_FORMAT.format(new Date());
                    updateDWPlatformInfo(lastVersion, lastVersionDate, newUpdateDate);
                    dwPlatformInfo = getDWPlatformInfo(scanner);
                }
                // The menu calls itself after every option except 4 and unknown input, so it
                // repeats until the user leaves; a declined confirmation shows the same state
                // again.
                upgradeFlow(scanner, dwPlatformInfo);
                break;
            case "2":
                // 設定數據庫微服務平臺版本訊息資料表
                System.out.println("請輸入微服務平台版本號");
                System.out.print(">>>");
                String newVersion = scanner.nextLine();
                System.out.println("請輸入版本的發佈日期，發佈日期可以詢問DAP微服務平台人員");
                System.out.println("日期格式為yyyy-MM-dd(例如2019-11-04)");
                System.out.print(">>>");
                String newVersionDate = inputAndCheckValidVersionDate(scanner);
                // Only the version and its date change; the previous update date is written back
                // unchanged.
                updateDWPlatformInfo(newVersion, newVersionDate, currentUpdateDate);
                dwPlatformInfo = getDWPlatformInfo(scanner);
                upgradeFlow(scanner, dwPlatformInfo);
                break;
            case "3":
                // 更新為上次備份的版本
                System.out.println("前一次備份sql路徑為:" + BACK_UP_FILE_PATH);
                System.out.println("回復至前一次備份版本[Y/N]:");
                System.out.print(">>>");
                // The restore replays backup.sql as written, and a false result means no backup
                // file exists.
                if (scanner.nextLine().equalsIgnoreCase("Y")) {
                    boolean successBackUp = updateToPrevBackUp();
                    if (successBackUp) {
                        // 查詢微服務最新版本訊息，將數據庫微服務平臺版本訊息更新至資料表
                        checkAndUpgradeDWPlatformInfo(scanner, getDWPlatformInfo(scanner));
                        dwPlatformInfo = getDWPlatformInfo(scanner);
                    }
                }
                upgradeFlow(scanner, dwPlatformInfo);
                break;
            case "4":
                break;
            default:
                break;
        }
    }

    /**
     * 取得要更新的sql檔案
     * 
     * @param sqlFileName           upgrade.sql or upgrade-tenant.sql or upgrade-non-tenant.sql
     * @param targetVersion         預計更新到的目標版本
     * @param currentVersion        微服務平臺目前的版本
     * @param currentVersionDate    微服務平臺目前版本的發版日期
     * @return
     * @throws Exception
     */
    public static List<String> fetchSqlNotExecuted(String sqlFileName, String targetVersion, String currentVersion,
            String currentVersionDate) throws Exception {
        // Returns the statements of one file in file order, without any date-tag sections.
        List<String> sqlList = new ArrayList<String>();
        String upgradeSql = FileReadUtil.readFile(targetVersion + ToolInfoUtils.SR + sqlFileName);
        // Statements are separated by a semicolon followed by an empty line, with LF or CRLF
        // endings; a single newline keeps text in the same statement, and the separating semicolon
        // is dropped.
        String[] upgradeSqlSplit = upgradeSql.split(";\\r?\\n\\r?\\n");

        for (int i = 0; i < upgradeSqlSplit.length; i++) {
            // Any section containing # is treated as a date tag and never run; it only controls
            // the section right after it.
            if (!upgradeSqlSplit[i].contains("#")) {
                // With no current version, as on a fresh install, every non-tag section is kept
                // regardless of tags.
                if (StringUtils.isBlank(currentVersion)) {
                    sqlList.add(upgradeSqlSplit[i]);
                } else if (i != 0 && (upgradeSqlSplit[i - 1].contains("#"))) {
                    // 前一段為發版日期標記，依日期篩選
                    String tagReleaseDate = upgradeSqlSplit[i - 1].substring(1, upgradeSqlSplit[i - 1].length());
                    if (compareDate(tagReleaseDate, currentVersionDate)) {
                        sqlList.add(upgradeSqlSplit[i]);
                    }
                } else {
                    // 沒有日期標記的sql語句
                    sqlList.add(upgradeSqlSplit[i]);
                }
            }
        }
        return sqlList;
    }

    /**
     * 以多租戶及是否目前為新安裝情況，進行upgrade.sql,upgrade-non-tenant.sql和upgrade-tenant.sql更新
     * 
     * @param choosedVersions       從目前版本到目標版本中間所有版本號
     * @param currentVersion        目前版本號
     * @param currentVersionDate    目前版本號發版日
     * @param isTenant              目前微服務是否為多租戶
     * @throws Exception
     */
    public static void updateDB(Map<String, String> choosedVersions, String currentVersion, String currentVersionDate, boolean isTenant) throws Exception{
        // All statements from all chosen versions go into one list, so the whole upgrade gets one
        // backup and one transaction in excuteSql.
        List<String> sqlList = new ArrayList<String>();

        // 將目標版本到目前版本的所有要執行升級的sql取出，並以日期方式進行篩選
        for (String version : choosedVersions.keySet()) {

            // 沒有租戶區別的版本更新內容
            List<String> sqlListInCommon = fetchSqlNotExecuted("upgrade.sql", choosedVersions.get(version),
                    currentVersion, currentVersionDate);

            // 依是否為多租戶區分的版本更新內容
            List<String> sqlListInTenantOrNot = new ArrayList<String>();

            // 依據是否為多租戶環境后抓取對應的更新sql
            if (isTenant) {

                // For each version the common upgrade.sql statements come first, then the tenant
                // or non-tenant file; a missing file is handled by FileReadUtil.readFile, not
                // here.
                sqlListInTenantOrNot = fetchSqlNotExecuted("upgrade-tenant.sql", choosedVersions.get(version), currentVersion, currentVersionDate);

            } else {

                sqlListInTenantOrNot = fetchSqlNotExecuted("upgrade-non-tenant.sql", choosedVersions.get(version),
                        currentVersion, currentVersionDate);
            }
            sqlList.addAll(sqlListInCommon);
            sqlList.addAll(sqlListInTenantOrNot);
        }

        // 執行升級和備份
        System.out.println("開始更新以下SQL...");
        // An empty list skips excuteSql, so no backup is taken and the database is not touched.
        if (sqlList.size() > 0) {
            excuteSql(sqlList);
        }
    }

    /**
     * 將升級sql檔案上傳至資料庫進行更新
     * 
     * @param sqlList
     * @throws Exception
     */
    public static boolean excuteSql(List<String> sqlList) throws Exception {
        // 備份
        if (!firstInstall) {
            // The backup runs before any upgrade statement, so backup.sql holds the state to
            // return to if the upgrade fails.
            backupDB();
        }

        // 執行升級
        try (Connection con = DriverManager.getConnection(dbConnectionString, account, password)) {
            con.setAutoCommit(false);
            try (Statement st = con.createStatement()) {
                int batchCount = 0;
                // Blank statements are skipped and do not count; with 45 statements, batches run
                // after the 20th and 40th and the last 5 go in the final executeBatch.
                int maxBatchSize = 20;
                for (String sql : sqlList) {

                    if (!StringUtils.isBlank(sql)) {
                        batchCount++;
                        st.addBatch(sql);
                        System.out.println(sql);
                    }
                    if (batchCount >= maxBatchSize) {
                        st.executeBatch();
                        st.clearBatch();
                        batchCount = 0;
                    }
                }
                // A final run sends whatever is left in the batch, and commit happens only after
                // every batch succeeds.
                st.executeBatch();
                st.clearBatch();
                con.commit();
            } catch (SQLException e) {
                // MySQL commits table-creating and altering statements implicitly, so the rollback
                // alone cannot remove created tables; the CREATE TABLE targets become DROP
                // statements appended to backup.sql, and the whole backup is replayed before
                // rethrowing.
                con.rollback();
                con.setAutoCommit(true);
                writeCreateRollBack(sqlList);
                updateToPrevBackUp();
                System.out.println("更新失敗:" + e.getMessage());
                log(e.getMessage());
                throw e;
            }
        }
        return true;
    }

    public static boolean compareDate(String tagReleaseDate, String currentVersionDate) throws Exception {
        // A blank tag never runs its section, while a null current date runs every tagged section.
        if (StringUtils.isBlank(tagReleaseDate)) {
            return false;
        } else if (null == currentVersionDate) {
            return true;
        }
        Date tagReleaseDateToUtilDate = DATE_FORMAT.parse(tagReleaseDate);
        Date currentVersionDateToUtilDate = DATE_FORMAT.parse(currentVersionDate);
        // The section runs when the tag date is the same as or later than the current version
        // date; tag 2019-11-04 with current 2019-11-04 gives true, with current 2019-11-05 false.
        return (!tagReleaseDateToUtilDate.before(currentVersionDateToUtilDate));
    }

    /**
     * 備份特定資料表
     * 
     * @throws Exception
     */
    public static void backupDB() throws Exception {

        // table.info lists the tables to back up, one name per line; the whole file is read at
        // once.
        File f = new File(SQL_FOLDER_PATH + ToolInfoUtils.SR + "table.info");
        InputStream is = new FileInputStream(f);
        byte[] tableInfo = new byte[is.available()];
        is.read(tableInfo);
        is.close();

        // The text is split on "\n" or "\r\n", so a file saved with Windows line endings also
        // matches.
        String[] tableNames = new String(tableInfo).trim().split("\\r?\\n");

        StringBuilder backUpSql = new StringBuilder();
        try (Connection con = DriverManager.getConnection(dbConnectionString, account, password);
                Statement st = con.createStatement();) {
            // Table names that are listed but missing from the database are skipped, so a table
            // that a later version creates is not dumped before it exists.
            Set<String> tablesInDB = new HashSet<>();
            // 取出目前數據庫上所有的table name
            ResultSet tablesResultSet = st.executeQuery("SHOW TABLES");
            while (tablesResultSet.next()) {
                String tableName = tablesResultSet.getString(1);
                tablesInDB.add(tableName);
            }
            for (String tableName : tableNames) {
                if (!StringUtils.isBlank(tableName) && tablesInDB.contains(tableName)) {

                    StringBuilder generateTableSql = new StringBuilder();
                    // Every statement ends with a semicolon and two line separators, the exact
                    // boundary updateToPrevBackUp splits on when replaying.
                    generateTableSql.append("DROP TABLE IF EXISTS ").append(tableName).append(";")
                            .append(ToolInfoUtils.LS).append(ToolInfoUtils.LS);
                    // The statement's query results are read one at a time: the CREATE row is read
                    // before the SELECT runs, because running a new query closes the previous
                    // result set.
                    ResultSet createTableResultSet = st.executeQuery("SHOW CREATE TABLE " + tableName);
                    createTableResultSet.next();
                    String createTableSql = createTableResultSet.getString(2) + ";";
                    generateTableSql.append(createTableSql).append(ToolInfoUtils.LS);
                    generateTableSql.append(ToolInfoUtils.LS);

                    // Rows are written as positional INSERT statements, which replay correctly
                    // only when the table is first re-created by the DROP and CREATE above.
                    ResultSet selectTableResultSet = st.executeQuery("SELECT * FROM " + tableName);
                    while (selectTableResultSet.next()) {
                        // A row with zero columns is skipped; otherwise values are joined with
                        // commas in column order.
                        int colCount = selectTableResultSet.getMetaData().getColumnCount();

                        if (colCount > 0) {
                            generateTableSql.append("INSERT INTO ").append(tableName).append(" VALUES(");
                            for (int i = 1; i <= colCount; i++) {
                                if (i > 1) {
                                    generateTableSql.append(",");
                                }
                                // 設定每個欄位的數據格式
                                String fieldValue = fetchValueWithDataType(selectTableResultSet, i);
                                generateTableSql.append(fieldValue);
                            }
                            generateTableSql.append(");" + ToolInfoUtils.LS + ToolInfoUtils.LS);
                        }
                    }
                    backUpSql.append(generateTableSql.toString());
                }
            }
        } catch (SQLException e) {
            // The error is rethrown before the backup file is written, so the last backup is kept
            // and the upgrade does not run.
            System.out.println("備份失敗:" + e.getMessage());
            log(e.getMessage());
            throw e;
        }

        // The file is replaced as a whole, so only the last backup is kept.
        File backupFile = new File(BACK_UP_FILE_PATH);

        FileWriter fw = new FileWriter(backupFile);
        fw.write("");
        fw.close();
        fw = new FileWriter(backupFile);
        fw.write(backUpSql.toString());
        fw.close();
    }

    public static String fetchValueWithDataType(ResultSet resultSet, int index) throws SQLException {
        // The column's type name from the result metadata chooses how the value is written as a
        // SQL literal.
        String columnTypeName = resultSet.getMetaData().getColumnTypeName(index);
        Set<String> dataTypesInNumberic = new HashSet<String>();
        dataTypesInNumberic.add("TINYINT");
        dataTypesInNumberic.add("SMALLINT");
        dataTypesInNumberic.add("MEDIUMINT");
        dataTypesInNumberic.add("INT");
        dataTypesInNumberic.add("INTEGER");
        dataTypesInNumberic.add("BIGINT");
        dataTypesInNumberic.add("BIT");
        dataTypesInNumberic.add("FLOAT");
        dataTypesInNumberic.add("DOUBLE");
        dataTypesInNumberic.add("DECIMAL");
        // Every BLOB and BINARY type is hex-encoded. A null value is written as NULL.
        if (columnTypeName.endsWith("BLOB") || columnTypeName.endsWith("BINARY")) {
            // Binary columns become hex literals; bytes 0x0A and 0xFF give x'0AFF', so the text
            // needs no escaping.
            Blob blobValue = resultSet.getBlob(index);
            if (blobValue == null) {
                return "null";
            } else {
                byte[] byteArray = blobValue.getBytes(1, (int) blobValue.length());
                char[] hexArray = "0123456789ABCDEF".toCharArray();
                char[] hexChars = new char[byteArray.length * 2];
                for (int j = 0; j < byteArray.length; j++) {
                    // Masking with 0xFF turns the signed byte into 0 to 255; the high four bits
                    // pick the first hex digit and the low four the second.
                    int v = byteArray[j] & 0xFF;
                    hexChars[j * 2] = hexArray[v >>> 4];
                    hexChars[j * 2 + 1] = hexArray[v & 0x0F];
                }
                return "x\'" + new String(hexChars) + "\'";
            }
        } else if (resultSet.getObject(index) == null) {
            return "null";
        } else {
            // Numeric types are written unquoted as the driver's object prints them; a DECIMAL
            // 12.50 is written as 12.50.
            if (dataTypesInNumberic.contains(columnTypeName)) {
                return "" + resultSet.getObject(index);
            } else {
                // All other values, including dates and text, are quoted and escaped, so it's is
                // written as 'it\'s'.
                return "\'" + escapeStringLiteral(String.valueOf(resultSet.getObject(index))) + "\'";
            }
        }
    }

    private static String escapeStringLiteral(String value) {
        // Backslash-escapes NUL, newlines, backslash, quotes and Ctrl-Z for MySQL string literals;
        // newlines and NUL must be escaped so a value cannot contain the statement boundary or the
        // NUL marker updateToPrevBackUp splits on.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '\0':
                sb.append("\\0");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\\':
                sb.append("\\\\");
                break;
            case '\'':
                sb.append("\\'");
                break;
            case '"':
                sb.append("\\\"");
                break;
            case '\u001A':
                sb.append("\\Z");
                break;
            default:
                sb.append(c);
                break;
            }
        }
        return sb.toString();
    }

    /**
     * 將執行到的異常紀錄至log裡面
     * 
     * @param errorMessage
     * @throws Exception
     */
    public static void log(String errorMessage) throws Exception {
        // error.log is replaced on every call, so it holds only the most recent error message.
        File logFile = new File(SQL_FOLDER_PATH + ToolInfoUtils.SR + "error.log");
        // 如果檔案存在，則 FileWriter 會覆蓋文件
        FileWriter fw = new FileWriter(logFile);
        fw.write("");
        fw.close();
        fw = new FileWriter(logFile);
        fw.write(errorMessage);
        fw.close();
    }

    /**
     * 更新失敗時，將升級sql中新增的table轉為DROP TABLE語句寫入backup.sql
     * 
     * @param rollbackSql
     * @throws Exception
     */
    public static void writeCreateRollBack(List<String> rollbackSql) throws Exception {
        // Each CREATE TABLE statement in the failed list adds one DROP TABLE IF EXISTS statement,
        // using the same separator as the backup dump.
        StringBuilder sb = new StringBuilder();
        for (String sql : rollbackSql) {
            // The table name must be the third space-separated word once "IF NOT EXISTS" is
            // removed. For example, "CREATE TABLE IF NOT EXISTS `t_a` (" gives t_a.
            if (!StringUtils.isBlank(sql) && sql.contains("CREATE TABLE")) {
                // Splitting on single spaces means extra spaces before the name shift it out of
                // position 2.
                String[] sqlArr = sql.replace("CREATE TABLE IF NOT EXISTS ", "CREATE TABLE ").split(" ");
                String tableName = sqlArr[2].replaceAll("`", "");
                sb.append("DROP TABLE IF EXISTS `" + tableName + "`;" + System.getProperty("line.separator")
                        + System.getProperty("line.separator"));
            }
        }
        // 如果檔案存在，會繼續往下新增
        File backupFile = new File(BACK_UP_FILE_PATH);
        FileOutputStream fos = null;
        // Existing content is kept, so the DROP statements are appended after the table dump
        // written by backupDB. A first install takes no dump, so an older file is replaced.
        if (!backupFile.exists()) {
            backupFile.createNewFile();
            fos = new FileOutputStream(backupFile);
        } else {
            fos = new FileOutputStream(backupFile, !firstInstall);
        }

        // The DROP statements are written as UTF-8 with the system line separator between them.
        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
        osw.write(sb.toString());
        osw.close();
    }

    /**
     * 從進行更新的上一次版本還原，透過backup.sql還原
     * 
     * @throws Exception
     */
    public static boolean updateToPrevBackUp() throws Exception{
        // With no backup file the restore stops and returns false, and upgradeFlow then shows its
        // menu without re-reading the info.
        File f = new File(BACK_UP_FILE_PATH);
        if (!f.exists()) {
            System.out.println("無上次備份資料!");
            return false;
        }
        // 讀取backup.SQL
        InputStream is = new FileInputStream(f);
        // The whole file is read in one read into a buffer sized by available().
        byte[] buf = new byte[is.available()];
        is.read(buf);
        is.close();
        String str = new String(buf);

        // 進行分割
        // backupDB escapes NUL in text values, so a NUL marks only the end of a statement.
        str = str.replaceAll(";" + ToolInfoUtils.LS + ToolInfoUtils.LS, ";\0");
        String[] sqlArr = str.split("\0");

        // 更新至數據庫
        try (Connection con = DriverManager.getConnection(dbConnectionString, account, password)) {
            con.setAutoCommit(false);
            try (Statement st = con.createStatement()) {
                // Foreign key checks are turned off first for this connection, so tables can be
                // dropped and re-created in any order during the replay.
                st.addBatch("SET FOREIGN_KEY_CHECKS=0;");
                // Every statement, including drop statements appended after the dump, runs in file
                // order in one batch and is committed only when all succeed.
                for (int i = 0; i < sqlArr.length; i++) {
                    // Statements run as written, so quoted names and data values are kept.
                    st.addBatch(sqlArr[i]);
                }
                st.executeBatch();
                con.commit();
            } catch (SQLException e) {
                con.rollback();
                con.setAutoCommit(true);
                System.out.println("備份還原失敗:" + e.getMessage());
                log(e.getMessage());
                throw e;
            }
        }
        return true;
    }
}
