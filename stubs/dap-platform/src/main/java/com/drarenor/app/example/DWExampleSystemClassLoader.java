// 替身 (stand-in)：DAP 微服務平台宿主的系統類別載入器，以 -Djava.system.class.loader 指定。
package com.drarenor.app.example;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * 系統類別載入器: Java 9 起內建的應用類別載入器不是 URLClassLoader, 而 agent 會把它轉型為 URLClassLoader。
 * 本載入器的上層為平台類別載入器, 載入類別路徑 (java.class.path) 上的類別。
 *
 */
public class DWExampleSystemClassLoader extends URLClassLoader {

    /**
     * JVM 以內建的應用類別載入器為參數建立本載入器
     * @param parent
     * @throws MalformedURLException
     */
    public DWExampleSystemClassLoader(ClassLoader parent) throws MalformedURLException {
        super(getClassPathURLs(), parent.getParent());
    }

    /**
     * JVM 執行中加入 agent jar 時呼叫
     * @param path
     * @throws MalformedURLException
     */
    void appendToClassPathForInstrumentation(String path) throws MalformedURLException {
        this.addURL(new File(path).toURI().toURL());
    }

    private static URL[] getClassPathURLs() throws MalformedURLException {

        String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[paths.length];
        for (int i = 0; i < paths.length; i++) {
            urls[i] = new File(paths[i]).toURI().toURL();
        }
        return urls;
    }
}
