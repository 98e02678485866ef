package stubs;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Shared by the SDK stand-ins under stubs/sdk/java: reads their settings (stubs.properties on the
 * class path), sends requests to the stub server and posts callbacks to the main thread.
 */
public final class StubSdk {
    private static Properties sSettings;

    public static synchronized String setting(String key) {
        if (sSettings == null) {
            sSettings = new Properties();
            try (InputStream in = StubSdk.class.getResourceAsStream("/stubs.properties")) {
                sSettings.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sSettings.getProperty(key);
    }

    /** Base url of the stub server, ending in "/". */
    public static String server() {
        return setting("server");
    }

    /**
     * Sends a request to server() + path and returns the response body. headers are name, value
     * pairs. An error status throws an IOException.
     */
    public static String send(String method, String path, byte[] body, String... headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            for (int i = 0; i < headers.length; i += 2) {
                connection.setRequestProperty(headers[i], headers[i + 1]);
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    public static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
