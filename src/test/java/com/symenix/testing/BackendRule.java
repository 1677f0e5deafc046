package com.symenix.testing;

import com.symenix.backend.BackendServer;

import org.junit.rules.ExternalResource;

/**
 * The backend replacement for each test of a class: started and the loaded config pointed at it before the
 * class's @Before methods, stopped after its @After methods.
 */
public final class BackendRule extends ExternalResource {
    private BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = LocalBackend.start();
        try {
            LocalBackend.pointConfigAt(server.port());
        } catch (RuntimeException | Error e) {
            // after() is not run when before() fails; the port is free again for the next test.
            server.stop();
            throw e;
        }
    }

    @Override
    protected void after() {
        // ExternalResource runs after() in a finally, so the server stops even when the test or an
        // @After method fails.
        server.stop();
    }

    public BackendServer server() {
        return server;
    }
}
