package com.prirovo.leprogres;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.prirovo.leprogres.utils.SyncUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest extends HostTest {
    @Test
    public void t() throws Exception {
        ShadowLog.stream = System.out;
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(new Intent("com.prirovo.newsometic.localurbanairship"), 0)) System.out.println("RECV " + r.activityInfo.name);
        System.out.println("REG " + shadowOf(app).getRegisteredReceivers().size());
        SyncUtils.CreateSyncAccount(app);
        System.out.println("RESULT " + PlatformSync.runRequestedSync());
    }
}
