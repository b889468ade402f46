package com.prirovo.leprogres;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.os.AsyncTask;
import android.os.Looper;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.provider.Settings;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.leprogres.utils.PrefrenceUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Host glue shared by the tests: what a device gives each app start and Robolectric's one
 * sandbox does not.
 * The platform's part in a sync is in PlatformSync.
 */
@Config(shadows = {PlatformSync.ShadowSyncContentResolver.class, HostTest.ShadowDeviceTls.class})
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

    /** A device's external storage keeps one path (the app holds it in a static); each test starts it empty. */
    @Before
    public void externalStorage() throws IOException {
        Path storage = new File("target/external-storage").getAbsoluteFile().toPath();
        if (Files.exists(storage)) {
            try (java.util.stream.Stream<Path> files = Files.walk(storage)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(storage));
    }

    /** Lets the app's background work (AsyncTask, loaders, the server) finish and post its result. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private final ProxySelector direct = ProxySelector.getDefault();
    /** The URLs the app opened since recordRequests(). */
    protected final List<URI> requests = Collections.synchronizedList(new ArrayList<URI>());

    /** Notes every URL the app opens; the connections go out as before. */
    protected void recordRequests() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                requests.add(uri);
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @After
    public void directConnections() {
        ProxySelector.setDefault(direct);
    }

    /** Profile 1, a 9-year-old named Léa, with sounds on. */
    static void nineYearOldProfile() {
        PrefrenceUtils.setUserID("1");
        PrefrenceUtils.setSoundOn(true);
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -9);
        birth.add(Calendar.DAY_OF_YEAR, -20);
        PrefrenceUtils.saveUserInfo("Léa", birth.getTimeInMillis());
    }

    /** Each test is a new app start: Parse's static state from the last one goes. */
    @After
    public void resetParse() throws Exception {
        Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
    }

    /**
     * A device's app runs on after a screen closes; a test ends once the AsyncTasks, loaders,
     * syncs and image loads it started are done, so none reaches the next test. The image
     * loader then starts again with the next app.
     */
    @After
    public void backgroundWorkDone() throws Exception {
        List<Object> pools = new ArrayList<>();
        pools.add(AsyncTask.THREAD_POOL_EXECUTOR);
        pools.add(field(Class.forName("android.support.v4.content.ModernAsyncTask"), null, "THREAD_POOL_EXECUTOR"));
        Object engine = field(ImageLoader.class, ImageLoader.getInstance(), "engine");
        for (String name : new String[] {"taskExecutor", "taskExecutorForCachedImages", "taskDistributor"}) {
            pools.add(engine == null ? null : field(engine.getClass(), engine, name));
        }
        BooleanSupplier quiet = () -> shadowOf(Looper.getMainLooper()).isIdle()
                && pools.stream().allMatch(p -> !(p instanceof ThreadPoolExecutor)
                        || ((ThreadPoolExecutor) p).getActiveCount() == 0 && ((ThreadPoolExecutor) p).getQueue().isEmpty())
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("SyncAdapterThread"));
        // Quiet twice in a row: work handed from one thread to another is not missed between them.
        int[] quietChecks = {0};
        waitFor(() -> (quietChecks[0] = quiet.getAsBoolean() ? quietChecks[0] + 1 : 0) >= 2);
        ImageLoader.getInstance().destroy();
    }

    private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A device whose geocoder finds the spot's address, but no town in it. */
    @Implements(Geocoder.class)
    public static class ShadowGeocoderWithoutTown {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.FRANCE);
            address.setCountryName("France");
            return Collections.singletonList(address);
        }
    }

    /** A device's TLS socket factory (Parse's https) is its own; here it is the JDK's. */
    @Implements(SSLCertificateSocketFactory.class)
    public static class ShadowDeviceTls {
        @Implementation
        protected static SSLSocketFactory getDefault(int handshakeTimeoutMillis, SSLSessionCache cache) {
            try {
                SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
                tls.init(null, null, null);
                return tls.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
