/*
 * Drives the profile editor through Robolectric. A setup step clears any saved profile before each
 * test. Helpers pick a birth date through the date dialog and read the refusal alert that the save
 * button raises. One test saves a full profile reached from Home; the other checks the order of
 * the checks that block an incomplete one. Clicks are followed by idle(), since dialogs and
 * results appear only once queued main-looper work has run.
 */
package com.prirovo.leprogres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.prirovo.leprogres.utils.PrefrenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The profile editor, from Home's profile button, and its checks before anything is saved. */
@RunWith(RobolectricTestRunner.class)
public class AvatarActivityTest extends HostTest {

    /**
     * The editor under test, set by each test before the helpers run; both helpers find their
     * views in it.
     */
    private AvatarActivity activity;

    /**
     * Runs before each test so no profile exists yet: a user id is set and the saved info is reset
     * with null and 0, so any stored name must come from the editor.
     */
    @Before
    public void noProfile() {
        PrefrenceUtils.setUserID("1");
        PrefrenceUtils.saveUserInfo(null, 0);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the date dialog from the birth-date field, sets the date and confirms it; month is
     * zero-based as in Calendar, so 3 is April.
     */
    private void pickBirthDate(int year, int month, int day) {
        activity.findViewById(R.id.edit_month).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Presses save on an incomplete profile and returns the latest alert's message, dismissing the
     * alert so the next call reads a fresh one.
     */
    private String refusal() {
        activity.findViewById(R.id.btn_letsGo).performClick();
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        alert.dismiss();
        return message;
    }

    @Test
    public void homesProfileButtonOpensTheEditorWhichSavesTheProfileAndAnswersOk() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.btn_profile).performClick();
        // Home must start the editor for a result, so the result code the editor sets on closing
        // can be checked.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AvatarActivity.class.getName(), started.intent.getComponent().getClassName());

        activity = Robolectric.buildActivity(AvatarActivity.class, started.intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Léa");
        pickBirthDate(2015, 3, 12);
        activity.findViewById(R.id.grade3).performClick();
        activity.findViewById(R.id.btn_dog_pic).performClick();
        activity.findViewById(R.id.btn_letsGo).performClick();
        idle();

        // A full profile shows the saved dialog; closing it finishes the editor with RESULT_OK,
        // and the stored name, picture, picture view, grade and birth date are then checked.
        Dialog saved = ShadowDialog.getLatestDialog();
        assertEquals("Your info has been saved!", ((TextView) saved.findViewById(R.id.text)).getText().toString());
        saved.findViewById(R.id.img_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Léa", PrefrenceUtils.getUserName());
        assertEquals(R.drawable.dog, PrefrenceUtils.getUserPicId());
        assertEquals(R.id.btn_dog_pic, PrefrenceUtils.getUserPicViewId());
        assertEquals("56", PrefrenceUtils.getGrade());
        // The birth date is stored as milliseconds; rebuilding a Calendar from it checks that
        // year, zero-based month and day survive the round trip.
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(PrefrenceUtils.getUserDOB());
        assertEquals(2015, birth.get(Calendar.YEAR));
        assertEquals(3, birth.get(Calendar.MONTH));
        assertEquals(12, birth.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void saveAsksForTheNameThenTheBirthDateThenAPicture() {
        activity = Robolectric.setupActivity(AvatarActivity.class);
        // With nothing filled in, the name is asked for first.
        assertEquals(activity.getString(R.string.toast_error_enter_username), refusal());

        ((EditText) activity.findViewById(R.id.edit_name)).setText("Léa");
        assertEquals(activity.getString(R.string.toast_error_select_dob), refusal());

        pickBirthDate(2015, 3, 12);
        assertEquals(activity.getString(R.string.toast_error_select_image), refusal());
        // No camera to take a photo: still no picture.
        activity.findViewById(R.id.btn_take_picture).performClick();
        // After every refusal the name is still unsaved, so a refused save writes nothing.
        assertEquals(activity.getString(R.string.toast_error_select_image), refusal());
        assertNull(PrefrenceUtils.getUserName());
    }
}
