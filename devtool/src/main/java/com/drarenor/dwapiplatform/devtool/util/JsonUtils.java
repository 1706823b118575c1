/*
 * Reads a JSON file into a Map<String, Object> with Gson, and writes such a map back as
 * pretty-printed JSON that keeps entries whose value is null.
 */
package com.drarenor.dwapiplatform.devtool.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON 相關
 */
public class JsonUtils {
    /**
     * 把 JSON 檔解析成 Map
     *
     * @param sourcePropertiesJsonFileName
     * @return
     * @throws Exception
     */
    public static Map<String, Object> parseJsonFileToMap(String sourcePropertiesJsonFileName) throws Exception {
        String propertiesJson = loadSourcePropertiesJson(sourcePropertiesJsonFileName);
        GsonBuilder builder = new GsonBuilder().serializeNulls();
        Gson gson = builder.create();
        // With Object as the value type, Gson gives numbers as Double, nested objects as maps and
        // arrays as lists, so a value of 1 comes back as 1.0.
        Type targetType = new TypeToken<Map<String, Object>>(){}.getType();
        return gson.fromJson(propertiesJson, targetType);
    }

    public static String loadSourcePropertiesJson(String sourcePropertiesJsonFileName) throws Exception {
        StringBuffer result = new StringBuffer();
        try(FileInputStream fis = new FileInputStream(sourcePropertiesJsonFileName);
            InputStreamReader fr = new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(fr);){

            String line;
            // Lines are appended without their line breaks, which JSON parsing does not need.
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
        }
        return result.toString();
    }

    public static String parseMapToJson(Map<String, Object> targetMap) throws Exception {
        // serializeNulls writes an entry with a null value as "key": null instead of leaving it
        // out.
        GsonBuilder builder = new GsonBuilder().serializeNulls().setPrettyPrinting();
        Gson gson = builder.create();
        Type targetType = new TypeToken<Map<String, Object>>(){}.getType();
        return gson.toJson(targetMap, targetType);
    }
}
