/*
 * Packs the files under the stub folder into an in-memory tar and builds a one-entry zip, then
 * serves each at a fixed path from an HttpServer on a free loopback port. It rewrites the
 * workspace's tool.properties so the tool downloads from that port. Call it after
 * prepareWorkspace, which supplies the tool.properties it edits, and before the first ToolMain
 * run. The returned server is left running.
 */
package com.drarenor.dwapiplatform.devtool.modular;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.io.FileUtils;

/**
 * 測試共用: 以 stubs/nexus/app_backend 的檔案建立運行包 tar 與 IDE 佔位 zip, 由 127.0.0.1 的臨時埠提供下載,
 * 並把工作區 tool.properties 的 nexusIp 指向它。必須在 ToolInfoUtils 載入前呼叫。
 */
public class ModularNexusTestSupport {

    public static HttpServer start(File root) throws IOException {
        Path nexus = Paths.get("../stubs/nexus");
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(tar);
                Stream<Path> paths = Files.walk(nexus.resolve("app_backend"))) {
            // The method reference turns the stream into an Iterable, so IOExceptions from the
            // archive calls propagate without a lambda wrapper.
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Entry names are relative to the nexus folder, so they start with app_backend/;
                // backslashes become slashes, which makes the names the same on Windows.
                out.putArchiveEntry(out.createArchiveEntry(path.toFile(), nexus.relativize(path).toString().replace('\\', '/')));
                // Directories get an entry but no content; only regular files are copied in.
                if (Files.isRegularFile(path)) {
                    Files.copy(path, out);
                }
                out.closeArchiveEntry();
            }
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("Idea-2023.3.4/README.txt"));
            out.write("IDE stand-in".getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the OS pick a free port, so parallel or repeated runs do not clash over a
        // fixed one.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/repository/dap-running/2.0.2.1001", tar.toByteArray());
        serve(server, "/repository/dap-ide/Idea-2023.3.4.zip", zip.toByteArray());
        server.start();
        File toolProperties = new File(root, "tool/tool.properties");
        String properties = FileUtils.readFileToString(toolProperties, StandardCharsets.UTF_8);
        // Only the skeleton's default loopback address and port is rewritten; if that exact text
        // is absent, the file is written back unchanged.
        FileUtils.writeStringToFile(toolProperties, properties.replace("127.0.0.1:8081", "127.0.0.1:" + server.getAddress().getPort()), StandardCharsets.UTF_8);
        return server;
    }

    /**
     * Every request to a path under the context gets status 200 and the whole body; passing its
     * length up front sends a fixed Content-Length.
     */
    private static void serve(HttpServer server, String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
    }
}
