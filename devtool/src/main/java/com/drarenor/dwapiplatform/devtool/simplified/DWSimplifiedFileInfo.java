/*
 * Describes one recognised file or folder by its type and a text description, and records where
 * that item lives per location type in a map, so one item can hold a user-defined path and a
 * dev-environment path at once. setFile replaces any path already set for the same location,
 * getFile returns null for an unset location, and contains tells the two cases apart.
 */
package com.drarenor.dwapiplatform.devtool.simplified;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 檔案資訊
 */
public class DWSimplifiedFileInfo {

    /**
     * 檔案種類
     */
    private DWSimplifiedFileType fileType;

    /**
     * 檔案描述
     */
    private String description;

    /**
     * 檔案 Map
     */
    private Map<DWSimplifiedLocationType, File> fileMap = new HashMap<>();

    public DWSimplifiedFileInfo(DWSimplifiedFileType fileType, String description) {
        this.fileType = fileType;
        this.description = description;
    }

    /**
     * 推得檔案種類
     *
     * @return
     */
    public DWSimplifiedFileType getFileType() {
        return fileType;
    }

    /**
     * 推得檔案描述
     *
     * @return
     */
    public String getDescription() {
        return description;
    }

    public String getLocationDescription(DWSimplifiedLocationType locationType) {
        String description = null;
        // User-defined locations show the location label, the file-type label and the absolute
        // path, or 無 when the file is not on disk; every other location shows its label with the
        // stored description.
        if (locationType == DWSimplifiedLocationType.UserDefined) {
            //用戶自訂的提供完整路徑資訊
            File file = getFile(locationType);
            description = String.format("[%s %s] 位置: %s", locationType.getValue(), this.fileType.getValue(), file.exists() ? file.getAbsolutePath() : "無");
        } else {
            description = String.format("[%s] %s", locationType.getValue(), this.description);
        }
        return description;
    }

    /**
     * 設定指定位置的檔案
     *
     * @param locationType
     * @param file
     */
    public void setFile(DWSimplifiedLocationType locationType, File file) {
        // A later call for the same location type replaces the earlier file.
        this.fileMap.put(locationType, file);
    }

    /**
     * 取得指定位置的檔案
     *
     * @param locationType
     * @return
     */
    public File getFile(DWSimplifiedLocationType locationType) {
        return this.fileMap.get(locationType);
    }

    /**
     * 檢驗是否包含指定類型的位置設定
     *
     * @param locationType
     * @return
     */
    public boolean contains(DWSimplifiedLocationType locationType) {
        return this.fileMap.containsKey(locationType);
    }
}
