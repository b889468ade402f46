/*
 * Walks HomeActivity's who-is-reading dialog and the four-digit check fragments behind it through
 * Robolectric, moving the main looper's clock by hand. home() stores the started flag before it
 * builds the activity, so a first start shows the dialog. overlay() reads the fragment in
 * R.id.container, where the check, the sign-up form and the parents' gateway each appear; it
 * returns null once none is there. enterCode() reads the spelled-out digits from the check's own
 * labels and taps the matching keys, so a test can pass or fail the check without knowing the code
 * beforehand.
 */
package com.prirovo.leprogres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.ui.ParentGatewayFragment;
import com.prirovo.leprogres.ui.TeacherLoginFragment;
import com.prirovo.leprogres.ui.ValidatorConfirmFragment;
import com.prirovo.leprogres.utils.PrefrenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Who is reading, the adult checks behind it and behind the parents' button. */
@RunWith(RobolectricTestRunner.class)
public class GateTest extends HostTest {

    /**
     * Index i holds the word for digit i, so indexOf turns a label's word straight into its digit.
     */
    private static final List<String> WORDS = Arrays.asList(
            "zéro", "un", "deux", "trois", "quatre", "cinq", "six", "sept", "huit", "neuf");
    /**
     * The keypad buttons are in the same digit order as WORDS, so one index picks both the word
     * and the key to tap.
     */
    private static final int[] KEYS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
            R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};

    /**
     * Moves the main looper's clock forward by ms and runs everything due by then. The 100 ms
     * waits let posted transitions finish, and idle(2000) brings the keypad back after a wrong
     * code, with no real sleeping.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A first start stores the app as not yet started, which makes the activity show its dialog;
     * idle(0) runs only what setup has already posted.
     */
    private static HomeActivity home(boolean firstStart) {
        PrefrenceUtils.setAppStarted(!firstStart);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(0);
        return home;
    }

    private static Fragment overlay(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the four digits the check spells out, or each one plus one. */
    private static void enterCode(Fragment gate, boolean right) {
        for (int txt : new int[] {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4}) {
            String word = ((TextView) gate.getView().findViewById(txt)).getText().toString().replace(",", "");
            // The offset and modulo make a wrong code differ on every digit and wrap at the top.
            // For example, "trois" taps key 3 when right and key 4 when wrong, and a wrong "neuf"
            // taps key 0.
            gate.getView().findViewById(KEYS[(WORDS.indexOf(word) + (right ? 0 : 1)) % 10]).performClick();
        }
    }

    @Test
    public void parentPassesTheCheckAndSignsUpForTheNews() throws Exception {
        HomeActivity home = home(true);
        Dialog who = home.dialog;
        assertTrue(who.isShowing());
        // The parent button puts the check in the container with a TYPE argument and hides the
        // dialog while the check is up.
        who.findViewById(R.id.btn_parent).performClick();
        idle(100);
        Fragment gate = overlay(home);
        assertEquals("parent", gate.getArguments().getString("TYPE"));
        assertFalse(who.isShowing());

        enterCode(gate, true);
        idle(100);
        Fragment form = overlay(home);
        assertTrue(form instanceof TeacherLoginFragment);
        ((TextView) form.getView().findViewById(R.id.email_text)).setText("parent.dupont@famille.example");
        ((TextView) form.getView().findViewById(R.id.school_name)).setText("École des Tilleuls");
        form.getView().findViewById(R.id.submit_button_teacher).performClick();
        // The sign-up answer comes back from background work, so the test polls until the dialog
        // holds a start_button. The idle that follows lets the form leave the container.
        waitFor(() -> home.dialog.findViewById(R.id.start_button) != null);
        idle(100);
        assertNull(overlay(home));
        assertTrue(home.dialog.isShowing());

        // The dialog now offers btn_here, which opens OpinionActivity on the teacher info page,
        // and start_button, which closes the dialog.
        home.dialog.findViewById(R.id.btn_here).performClick();
        OpinionActivity page = LoginTest.next(home, OpinionActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(APIConstants.TEACHER_INFO_URL,
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        home.dialog.findViewById(R.id.start_button).performClick();
        assertFalse(who.isShowing());
    }

    @Test
    public void parentLeavingBeforeTheSignUpAnswersIsNoCrash() throws Exception {
        PrefrenceUtils.setAppStarted(false);
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        idle(0);
        home.dialog.findViewById(R.id.btn_parent).performClick();
        idle(100);
        enterCode(overlay(home), true);
        idle(100);
        View form = overlay(home).getView();
        ((TextView) form.findViewById(R.id.email_text)).setText("parent.martin@famille.example");
        ((TextView) form.findViewById(R.id.school_name)).setText("École des Tilleuls");
        View submit = form.findViewById(R.id.submit_button_teacher);
        submit.performClick();
        // The screen is torn down right after the click, before the sign-up can answer. The test
        // holds only if the button turns clickable again within waitFor's limit and nothing is
        // thrown while the looper runs.
        screen.pause().stop().destroy();
        waitFor(submit::isClickable);
    }

    @Test
    public void teacherGetsNewDigitsAfterAWrongCodeThenLogsIn() {
        HomeActivity home = home(true);
        Dialog who = home.dialog;
        who.findViewById(R.id.btn_teacher).performClick();
        idle(100);
        Fragment gate = overlay(home);
        enterCode(gate, false);
        // The keys are disabled right after the fourth wrong digit.
        assertFalse(gate.getView().findViewById(R.id.one).isEnabled());
        // Two seconds later the same check is still shown and nothing has been started. The keys
        // work again and the fourth entry slot is blank.
        idle(2000);
        assertTrue(overlay(home) == gate);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(gate.getView().findViewById(R.id.one).isEnabled());
        assertEquals("", ((TextView) gate.getView().findViewById(R.id.no4)).getText().toString());

        enterCode(gate, true);
        idle(100);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The whole flag set is compared, so REORDER_TO_FRONT is the only flag and an existing
        // LoginActivity is brought forward instead of being stacked again.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, login.getFlags());
        assertNull(overlay(home));
    }

    @Test
    public void closingTheCheckAsksWhoIsReadingAgain() {
        HomeActivity home = home(true);
        Dialog who = home.dialog;
        who.findViewById(R.id.btn_parent).performClick();
        idle(100);
        // img_close removes the check and brings back the same dialog; the kid button then just
        // hides it.
        overlay(home).getView().findViewById(R.id.img_close).performClick();
        idle(100);
        assertTrue(who.isShowing());
        assertNull(overlay(home));
        who.findViewById(R.id.btn_kid).performClick();
        assertFalse(who.isShowing());
        // A second home built with the started flag set has no dialog at all.
        assertNull(home(false).dialog);
    }

    @Test
    public void parentsButtonOpensTheParentsAreaBehindTheCheck() {
        HomeActivity home = home(false);
        home.findViewById(R.id.btn_parents).performClick();
        idle(0);
        Fragment gate = overlay(home);
        assertTrue(gate instanceof ParentGatewayFragment);
        // Offline, the right code shows the alert; back online, the same keypad lets the parent in.
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the right code starts nothing and the keypad stays usable for
        // the second try.
        shadowOf(network).setActiveNetworkInfo(null);
        enterCode(gate, true);
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(network).setActiveNetworkInfo(online);
        enterCode(gate, true);
        Intent parents = shadowOf(home).getNextStartedActivity();
        assertEquals(ParentGatewayActivity.class.getName(), parents.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, parents.getFlags());
        assertTrue(home.isFinishing());
        // ParentGatewayActivity is assignable to InfoActivity. Built from the recorded intent, its
        // first tab lists four entries.
        InfoActivity area = Robolectric.buildActivity(ParentGatewayActivity.class, parents).setup().get();
        assertEquals(4, ((ListView) area.findViewById(R.id.listView1)).getAdapter().getCount());
    }
}
