package com.prirovo.leprogres;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/**
 * Host glue shared by the tests: what a device gives each app start and Robolectric's one
 * sandbox does not.
 * The platform's part in a sync is in PlatformSync.
 */
@Config(shadows = PlatformSync.ShadowSyncContentResolver.class)
public abstract class HostTest {

    /** The content server stands in for the backend; started once per JVM. */
    @BeforeClass
    public static void startServer() {
        ContentServer.ensureStarted();
    }

    /** Each test is a new app start: Parse's static state from the last one goes. */
    @After
    public void resetParse() throws Exception {
        Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
    }
}
