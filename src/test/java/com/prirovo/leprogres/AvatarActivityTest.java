package com.prirovo.leprogres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.prirovo.leprogres.utils.PrefrenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The profile editor's checks before anything is saved. */
@RunWith(RobolectricTestRunner.class)
public class AvatarActivityTest extends HostTest {

    private AvatarActivity activity;

    @Before
    public void noProfile() {
        PrefrenceUtils.setUserID("1");
        PrefrenceUtils.saveUserInfo(null, 0);
        activity = Robolectric.setupActivity(AvatarActivity.class);
    }

    private String refusal() {
        activity.findViewById(R.id.btn_letsGo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        alert.dismiss();
        return message;
    }

    @Test
    public void saveAsksForTheNameThenTheBirthDateThenAPicture() {
        assertEquals(activity.getString(R.string.toast_error_enter_username), refusal());

        ((EditText) activity.findViewById(R.id.edit_name)).setText("Léa");
        assertEquals(activity.getString(R.string.toast_error_select_dob), refusal());

        activity.findViewById(R.id.edit_month).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2015, 3, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.toast_error_select_image), refusal());

        assertNull(PrefrenceUtils.getUserName());
        View camera = activity.findViewById(R.id.btn_take_picture);
        camera.performClick();
        assertEquals(activity.getString(R.string.toast_error_select_image), refusal());
    }
}
