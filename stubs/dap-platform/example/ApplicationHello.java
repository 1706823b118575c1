// 替身 (stand-in)：範例宿主載入的應用 lib 目錄類別；改回傳值後重新編譯到監看目錄即可看到熱加載。
package demo;

public class ApplicationHello {

    @Override
    public String toString() {
        return "application v1";
    }
}
