/*
 * Downloads one URL to a file and throws IOException on any status other than 200.
 */
package com.drarenor.dwapiplatform.devtool.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * HTTP 下載的工具
 */
public class HttpConnectionUtils {

    /**
     * 從網址下載檔案至 savePath/fileName, 已存在時覆蓋
     * @param url 下載網址
     * @param fileName 保存的檔名
     * @param savePath 保存的資料夾, 不存在時建立
     */
    public static void downLoadFromUrl(String url, String fileName, String savePath) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request. Any other status, for example 204 or 404, throws
            // before a folder or file is made.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException(String.format("下載失敗! url=%s, responseCode=%s", url, responseCode));
            }
            File saveFolder = new File(savePath);
            // The mkdirs result is not checked. An existing folder is fine.
            saveFolder.mkdirs();
            try (InputStream is = connection.getInputStream()) {
                FileUtils.copyInputStreamToFile(is, new File(saveFolder, fileName));
            }
        } finally {
            // Runs after both success and failure.
            connection.disconnect();
        }
    }
}
