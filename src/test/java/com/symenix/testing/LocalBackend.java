package com.symenix.testing;

import android.util.SparseArray;

import com.symenix.android.base.config.Config;
import com.symenix.backend.BackendServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Starts the backend replacement for a test or the launcher, on the port given by -Dbackend.port (8765,
 * the port of the app's config, unless told otherwise), and points the loaded config's URLs at it.
 */
public final class LocalBackend {
    private static final String CONFIGURED = "127.0.0.1:8765";

    private LocalBackend() {
    }

    public static BackendServer start() throws IOException {
        // The data folder is a relative path, so it resolves against the working directory the
        // tests run in.
        return BackendServer.start(Integer.getInteger("backend.port", 8765), new File("stubs/backend-data"));
    }

    /**
     * Re-points every loaded config value that names the configured backend at the running one, and routes
     * the app's connections to the configured address there too (StartupActivity reloads the raw config).
     */
    public static void pointConfigAt(int port) {
        final List<Proxy> running = Collections.singletonList(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
        // This replaces the JVM-wide default selector. Only requests whose authority is exactly
        // the configured host:port use the proxy; all others connect directly.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return CONFIGURED.equals(uri.getAuthority()) ? running : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        String actual = "127.0.0.1:" + port;
        SparseArray<String> values = new SparseArray<>();
        // Only ids 0 through 200001 are scanned, and only values that changed are passed to
        // loadAppConfig.
        for (int id = 0; id <= 200001; id++) {
            String value = Config.Instance.getConfigStrVal(id);
            if (value != null && value.contains(CONFIGURED)) {
                values.put(id, value.replace(CONFIGURED, actual));
            }
        }
        Config.Instance.loadAppConfig(values);
    }
}
