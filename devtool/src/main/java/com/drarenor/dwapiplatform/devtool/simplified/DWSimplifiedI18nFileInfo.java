package com.drarenor.dwapiplatform.devtool.simplified;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 多語文件資訊
 */
public class DWSimplifiedI18nFileInfo extends DWSimplifiedFileInfo {

    /**
     * (key: 位置類別，value: 多語延伸檔案 Map)
     * 多語延伸文件 Map
     */
    private Map<DWSimplifiedLocationType, Map<Locale, File>> extensionFileMap = new HashMap<>();

    public DWSimplifiedI18nFileInfo(DWSimplifiedFileType fileType, String description) {
        super(fileType, description);
    }

    /**
     * 加置多語延伸文件
     *
     * @param locationType 檔案位置類別
     * @param extensionMap 多語延伸檔案 Map (<Locale, File>)
     */
    public void addExtensionFile(DWSimplifiedLocationType locationType, Map<Locale, File> extensionMap) {
        // A null map is stored as empty, so getExtensionFileMap never returns null for this
        // location.
        if (extensionMap == null) {
            extensionMap = new HashMap<>();
        }
        this.extensionFileMap.put(locationType, extensionMap);
    }

    /**
     * 取得多語延伸文件 Map
     *
     * @param locationType 檔案位置類別
     * @return <Locale, File>
     */
    public Map<Locale, File> getExtensionFileMap(DWSimplifiedLocationType locationType) {
        // Asking for an unknown location stores a new empty map for it, so this getter also
        // writes.
        return this.extensionFileMap.computeIfAbsent(locationType, k -> new HashMap<>());
    }
}
