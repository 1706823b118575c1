# Nexus stand-in: 不是真正的 Nexus, 只在 127.0.0.1 上提供開發工具 (作業 5、6、8、9) 下載的檔案。
# 啟動時依 version.info 的每個版本, 把 app_backend/ 打包成 tar (頂層為 app_backend/) 放到
# repository/dap-running/<版本>, 並建立佔位用的 IDE zip repository/dap-ide/Idea-2023.3.4.zip,
# 再以 Python 的 http.server 提供下載。
# 用法: python3 stubs/nexus/nexus.py [連接埠, 預設 8081] [version.info 路徑, 預設 workspace/demo_backend/tool/version.info]
import functools
import http.server
import os
import sys
import tarfile
import tempfile
import zipfile

here = os.path.dirname(os.path.abspath(__file__))
port = int(sys.argv[1]) if len(sys.argv) > 1 else 8081
version_info = sys.argv[2] if len(sys.argv) > 2 else os.path.join(here, '..', '..', 'workspace', 'demo_backend', 'tool', 'version.info')

served = tempfile.mkdtemp(prefix='nexus-stand-in-')
running = os.path.join(served, 'repository', 'dap-running')
ide = os.path.join(served, 'repository', 'dap-ide')
os.makedirs(running)
os.makedirs(ide)
with open(version_info, encoding='utf-8') as f:
    versions = [line.split('\t')[0] for line in f.read().splitlines() if line.strip()]
for version in versions:
    with tarfile.open(os.path.join(running, version), 'w') as tar:
        tar.add(os.path.join(here, 'app_backend'), arcname='app_backend')
with zipfile.ZipFile(os.path.join(ide, 'Idea-2023.3.4.zip'), 'w') as zf:
    zf.writestr('Idea-2023.3.4/README.txt', 'Nexus stand-in: IDE 佔位檔, 不是真正的 IDE\n')

print('Nexus stand-in: http://127.0.0.1:%d/ 版本 %s, 檔案在 %s' % (port, ', '.join(versions), served), flush=True)
handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=served)
http.server.ThreadingHTTPServer(('127.0.0.1', port), handler).serve_forever()
