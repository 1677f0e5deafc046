package com.symenix.testing;

import com.symenix.android.sports.app.SportsCoreApplication;

/**
 * The app's Application for the tests and the launcher: StartupActivity loads the config a second time
 * (CoreApplication.initialize), so each load is pointed at the backend replacement's port again.
 */
public class LocalBackendApplication extends SportsCoreApplication {

    @Override
    public void initialize() {
        super.initialize();
        // Runs after super, so the config it rewrites is already loaded. It reads the same
        // property and default as LocalBackend.start.
        LocalBackend.pointConfigAt(Integer.getInteger("backend.port", 8765));
    }
}
