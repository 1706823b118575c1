// 替身 (stand-in)：範例宿主載入的平台 lib 目錄類別；改回傳值後重新編譯到監看目錄即可看到熱加載。
package demo;

public class PlatformHello {

    @Override
    public String toString() {
        return "platform v1";
    }
}
