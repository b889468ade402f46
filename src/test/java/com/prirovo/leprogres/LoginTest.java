/*
 * Drives the login, logout, forgotten-password and purchase-verification flows under Robolectric.
 * Each test builds real activities, clicks their views, then checks what lands in PrefrenceUtils,
 * the articles provider, local broadcasts and the next started intent. The helper next follows one
 * screen's started intent into a set-up activity, so flows that cross several screens chain
 * through it. The helper home stores the session before HomeActivity is created. The label helper
 * reads the login button's text, whose padded wording is how the tests tell signed-in from
 * signed-out.
 */
package com.prirovo.leprogres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.prirovo.leprogres.api.APIConstants.NewsApiTypes;
import com.prirovo.leprogres.api.VerifyPurchaseHandler;
import com.prirovo.leprogres.model.TimeResponse;
import com.prirovo.leprogres.provider.NewsOMeticContract.Articles;
import com.prirovo.leprogres.utils.Constants;
import com.prirovo.leprogres.utils.PrefrenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Signing in and out, the forgotten password, and the purchase answer. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends HostTest {

    /**
     * Takes the intent the given activity most recently started (Robolectric removes it from the
     * queue) and asserts it targets the expected class. It then builds that class from the same
     * intent, so extras carry over. A different screen fails the assertion; no started screen at
     * all fails on the null intent.
     */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Order matters: the token (null means signed out) and the app-started flag are stored before
     * setup, so HomeActivity is created with them already in place. Idling the main looper
     * afterwards runs whatever the activity posted while setting up.
     */
    private static ActivityController<HomeActivity> home(String token) {
        PrefrenceUtils.saveLoginToken(token);
        PrefrenceUtils.setAppStarted(true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String label(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.log)).getText().toString();
    }

    @Test
    public void loginFromHomeKeepsTheSessionAndTellsTheScreens() throws Exception {
        ActivityController<HomeActivity> controller = home(null);
        HomeActivity home = controller.get();
        // This padded text is the signed-out wording; the signed-in wording checked at the end
        // differs in its spacing, so the whole string is compared, spaces included.
        assertEquals("      Tap to Login      ", label(home));
        List<Intent> told = new ArrayList<>();
        // The receiver is registered before the click so that the ACTION_ON_LOGIN_CHANGED
        // broadcast sent by the login is captured. The size check below fails on a missing
        // broadcast and also on a duplicate one.
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter(Constants.ACTION_ON_LOGIN_CHANGED));

        home.findViewById(R.id.log).performClick();
        LoginActivity login = next(home, LoginActivity.class);
        ((TextView) login.findViewById(R.id.username)).setText("mmartin");
        ((TextView) login.findViewById(R.id.password)).setText("craie2025");
        login.findViewById(R.id.btn_login).performClick();
        // The login answer does not arrive within the click, so the test passes the screen's
        // finishing to waitFor before it reads the stored token, name and teacher flag.
        waitFor(login::isFinishing);
        assertEquals("51f0b6d3-martin-t", PrefrenceUtils.getLoginToken());
        assertEquals("Mme Martin", PrefrenceUtils.getLoginUserName());
        assertTrue(PrefrenceUtils.getTeacher());
        assertEquals(1, told.size());

        // Pausing and resuming HomeActivity, then idling, gives it the resume pass in which the
        // label shows the new session.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("     Tap to Logout     ", label(home));
    }

    @Test
    public void logoutClearsTheSessionAndTheQuizFlags() {
        // An article flagged as having questions is seeded so that logout's reset of
        // questions_available to "0" can be seen in the provider.
        ContentValues article = new ContentValues();
        article.put("_id", "1");
        article.put("Edition_Id", "Edition 12");
        article.put("questions_available", "1");
        NewsOMeticApplication.getInstance().getContentResolver().insert(Articles.CONTENT_URI, article);
        HomeActivity home = home("7c1e4a90-lea-34").get();
        assertEquals("     Tap to Logout     ", label(home));

        // With a token stored, the same button logs out. The token is already null right after the
        // click, with no wait. LoginActivity is started with FLAG_ACTIVITY_CLEAR_TOP compared by
        // equality, so no other flag may be set.
        home.findViewById(R.id.log).performClick();
        assertNull(PrefrenceUtils.getLoginToken());
        try (Cursor c = home.getContentResolver().query(Articles.CONTENT_URI,
                new String[] {"questions_available"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("0", c.getString(0));
        }
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
    }

    @Test
    public void wrongPasswordShowsTheAlert() throws Exception {
        // The token is cleared first, so the null check after the failed attempt proves that
        // nothing was stored.
        PrefrenceUtils.saveLoginToken(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText("lea");
        ((TextView) login.findViewById(R.id.password)).setText("lune34");
        login.findViewById(R.id.btn_login).performClick();
        // The rejection comes back as an alert dialog carrying login_wrong_password, and the login
        // screen stays open for another try.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(login.getString(R.string.login_wrong_password),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(PrefrenceUtils.getLoginToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgottenPasswordMailsTheUserAndGoesHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forgot_password).performClick();
        // Choosing the student type on the forgot screen opens AskPasswordActivity with only the
        // student layout visible.
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        forgot.findViewById(R.id.forgot_type_student).performClick();
        AskPasswordActivity ask = next(forgot, AskPasswordActivity.class);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.type_student_layout).getVisibility());
        assertEquals(View.GONE, ask.findViewById(R.id.type_teacher_layout).getVisibility());

        ((TextView) ask.findViewById(R.id.email_text)).setText("tom@ecole-des-tilleuls.example");
        ask.findViewById(R.id.btn_email_submit).performClick();
        // After the submit, the screen finishes, shows the confirmation toast and starts
        // HomeActivity with exactly FLAG_ACTIVITY_CLEAR_TOP.
        waitFor(ask::isFinishing);
        assertEquals("Email envoyé!", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(ask).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    @Test
    public void unknownOrMalformedAddressShowsTheError() throws Exception {
        // The user_type extra "teacher" is set directly, which shows the teacher layout without
        // going through ForgotPasswordActivity.
        AskPasswordActivity ask = Robolectric.buildActivity(AskPasswordActivity.class,
                new Intent().putExtra("user_type", "teacher")).setup().get();
        assertEquals(View.VISIBLE, ask.findViewById(R.id.type_teacher_layout).getVisibility());
        View error = ask.findViewById(R.id.error_text_view);
        ((TextView) ask.findViewById(R.id.email_text)).setText("martin@");
        ask.findViewById(R.id.btn_email_submit).performClick();
        // An address with nothing after the at sign is refused within the click itself, since the
        // error is checked with no wait.
        assertEquals(View.VISIBLE, error.getVisibility());

        // The error is hidden again, so its reappearance can only come from the second,
        // asynchronous refusal of an address that is well formed but unknown; the screen then
        // stays open.
        error.setVisibility(View.GONE);
        ((TextView) ask.findViewById(R.id.email_text)).setText("personne@ecole.example");
        ask.findViewById(R.id.btn_email_submit).performClick();
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertFalse(ask.isFinishing());
    }

    @Test
    public void purchaseAnswerGivesItsExpiry() throws Exception {
        // parseAndReturn turns the expiryTimeMillis string into a TimeResponse holding that number
        // as a long. A body without the field gives 0 rather than an error.
        VerifyPurchaseHandler handler = new VerifyPurchaseHandler(NewsOMeticApplication.getInstance(), NewsApiTypes.NONE);
        assertEquals(1767225600000L, ((TimeResponse) handler.parseAndReturn("{\"expiryTimeMillis\":\"1767225600000\"}")).getTime());
        assertEquals(0L, ((TimeResponse) handler.parseAndReturn("{}")).getTime());
    }
}
