package com.prirovo.leprogres;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.provider.Settings;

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

    /** A device knows every sound's length: here each plays 300 ms. */
    @Before
    public void mediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** A device has an id, which the read reports send; Robolectric's settings have none. */
    @Before
    public void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "4f9c2a7e1b3d5c60");
    }

    /** Each test is a new app start: Parse's static state from the last one goes. */
    @After
    public void resetParse() throws Exception {
        Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
    }
}
