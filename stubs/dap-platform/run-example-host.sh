#!/usr/bin/env bash
# 替身 (stand-in)：建置熱加載 agent 與 DAP 微服務平台的替身，在 /tmp/dap-home 建立平台目錄並放入範例類別，
# 再以掛上 agent 的範例宿主啟動。用法 (在專案根目錄): bash stubs/dap-platform/run-example-host.sh
set -e
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
H=/tmp/dap-home
E=$ROOT/stubs/dap-platform/example
cd "$ROOT"
mvn -q -B package -DskipTests -pl agent -am
rm -rf "$H"
mkdir -p "$H"/{platform,customization,industry,application}/lib "$H"/{customization,industry}/module "$H/application/module/hello"
javac -encoding UTF-8 -d "$H/platform/lib" "$E/PlatformHello.java"
javac -encoding UTF-8 -d "$H/application/lib" "$E/ApplicationHello.java"
javac -encoding UTF-8 -d "$H/application/module/hello" "$E/ModuleHello.java"
# agent 的 CommonUtils 把 file:/// 去掉後當成相對於工作目錄的路徑, 所以工作目錄為 /, 平台主目錄以相對於 / 的路徑給定
cd /
exec java -Xshare:off --add-opens java.base/java.net=ALL-UNNAMED \
  -Djava.system.class.loader=com.drarenor.app.example.DWExampleSystemClassLoader \
  -Ddap.home="${H#/}" \
  -javaagent:"$ROOT/agent/target/dwapiplatform-dev-agent.jar" \
  -cp "$ROOT/stubs/dap-platform/target/classes:$H/platform/lib" \
  com.drarenor.app.example.DWExampleHost demo.PlatformHello demo.ApplicationHello hello demo.ModuleHello
