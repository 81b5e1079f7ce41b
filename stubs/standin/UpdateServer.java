// Stand-in for the app's update and web server (its address is not in the code): answers the
// version check with the version it is started with, and serves plain privacy-policy and
// user-agreement pages. Bound to 127.0.0.1; the app finds it through the labelprint.server setting.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {

    private final HttpServer server;

    /** Starts on the given port (0: any free port). */
    public UpdateServer(int port, int versionCode, String versionName, boolean forced) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String version = "{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionName + "\",\"forced\":" + forced
                + ",\"content\":\"新版本 " + versionName + "\",\"downloadUrl\":\"" + base + "/app.apk\"}";
        answer("/version", "application/json", version);
        answer("/privacy.html", "text/html", page("隐私政策", "本应用只在本机保存您选择的项目和标签。"));
        answer("/agreement.html", "text/html", page("用户服务协议", "使用本应用即表示您同意本协议。"));
        server.start();
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    private void answer(String path, String type, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** The address to put into the labelprint.server setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
