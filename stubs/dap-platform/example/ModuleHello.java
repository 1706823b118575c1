// 替身 (stand-in)：範例宿主載入的模組目錄類別；改回傳值後重新編譯到監看目錄即可看到熱加載。
package demo;

public class ModuleHello {

    @Override
    public String toString() {
        return "module v1";
    }
}
