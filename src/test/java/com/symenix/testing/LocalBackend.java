package com.symenix.testing;

import android.util.SparseArray;

import com.symenix.android.base.config.Config;
import com.symenix.backend.BackendServer;

import java.io.File;
import java.io.IOException;

/**
 * Starts the backend replacement for a test or the launcher, on the port given by -Dbackend.port (8765,
 * the port of the app's config, unless told otherwise), and points the loaded config's URLs at it.
 */
public final class LocalBackend {
    private static final String CONFIGURED = "127.0.0.1:8765";

    private LocalBackend() {
    }

    public static BackendServer start() throws IOException {
        return BackendServer.start(Integer.getInteger("backend.port", 8765), new File("stubs/backend-data"));
    }

    /** Re-points every loaded config value that names the configured backend at the running one. */
    public static void pointConfigAt(int port) {
        String actual = "127.0.0.1:" + port;
        SparseArray<String> values = new SparseArray<>();
        for (int id = 0; id <= 200001; id++) {
            String value = Config.Instance.getConfigStrVal(id);
            if (value != null && value.contains(CONFIGURED)) {
                values.put(id, value.replace(CONFIGURED, actual));
            }
        }
        Config.Instance.loadAppConfig(values);
    }
}
