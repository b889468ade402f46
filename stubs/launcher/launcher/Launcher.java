/*
 * Start launcher for stubs/start: plays the device. It launches the app's launcher activity under
 * Robolectric, runs the sync the app requests through the app's sync service (PlatformSync, the
 * tests' host glue), lets each screen come up, saves a PNG of it under target/screens/ and prints
 * what it shows. Nothing here is part of the app.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovo.leprogres.PlatformSync;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformSync.ShadowSyncContentResolver.class, qualifiers = "w600dp-h960dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private static final File SCREENS = new File("target/screens");

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int screen = 0;
        while (intent != null) {
            Activity activity = launch(intent);
            if (PlatformSync.runRequestedSync() != null) {
                System.out.println("(the platform ran the requested sync)");
            }
            idle(activity);
            show(activity, ++screen);
            Intent next = shadowOf(activity).getNextStartedActivity();
            intent = next != null && activity.isFinishing() ? next : null;
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets loaders and images finish: until nothing on screen still waits for them. */
    private static void idle(Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        long end = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        } while (waiting(root) && System.currentTimeMillis() < end);
    }

    private static boolean waiting(View view) {
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter().getCount() == 0) {
            return true;
        }
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() == null
                && view.getWidth() > 100) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (waiting(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        SCREENS.mkdirs();
        File file = new File(SCREENS, screen + "-" + activity.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        print(root, "  ");
    }

    /** The visible views that show something: texts, images, pages. */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText().toString().replaceAll("\\s+", " ").trim());
        } else if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            if (image != null && view.getWidth() > 0) {
                System.out.println(indent + "image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight()
                        + " shown at " + view.getWidth() + "x" + view.getHeight());
            }
        } else if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            System.out.println(indent + "pages: " + pager.getAdapter().getCount() + ", showing page "
                    + (pager.getCurrentItem() + 1));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // A pager lays out its neighbouring pages off screen; only the page in view counts.
                if (view instanceof ViewPager && child.getLeft() != view.getScrollX()) {
                    continue;
                }
                print(child, indent + "  ");
            }
        }
    }
}
