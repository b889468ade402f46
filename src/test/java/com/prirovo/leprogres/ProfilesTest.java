/*
 * Walks the profile screens reached from Home's profile button: filling an empty slot, editing a
 * profile, moving between tabs and switching users. Results are checked in PrefrenceUtils, in the
 * per-user saved-articles URI and in the storage folder. The @Before setup stores three profiles
 * but sets the count to one, so only the first slot is a profile until a test raises the count.
 * profilesFromHome follows the button into UserActivity. contentBackground reads the drawable the
 * tab content's background came from, which is how the tests tell the selected tab.
 */
package com.prirovo.leprogres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.utils.FileStorage;
import com.prirovo.leprogres.utils.PrefrenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The profiles screen as Home's profile button opens it: choose, add, edit, switch. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest extends HostTest {

    @Before
    public void oneProfile() {
        // Each profile's saves follow setUserID for its own id. Looping 3, 2, 1 leaves profile 1
        // as the current user when setup ends.
        for (String id : new String[] {"3", "2", "1"}) {
            PrefrenceUtils.setUserID(id);
            // All three profiles share the same birth time in milliseconds; only their names
            // differ.
            PrefrenceUtils.saveUserInfo(id.equals("1") ? "Léa" : id.equals("2") ? "Tom" : "Zoé", 1420070400000L);
            PrefrenceUtils.saveUserProfilePicId(R.drawable.dog);
        }
        // Only one profile counts even though three are stored, and setAddUser(false) starts
        // outside add mode.
        PrefrenceUtils.setUserCount(1);
        PrefrenceUtils.setAddUser(false);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static UserActivity profilesFromHome() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.btn_profile).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    static int contentBackground(UserActivity user) {
        // getCreatedFromResId gives the drawable resource the background was loaded from, so it
        // can be compared with each tab's screen drawable.
        return shadowOf(user.findViewById(R.id.realtabcontent).getBackground()).getCreatedFromResId();
    }

    private static String slot(UserActivity user, int text) {
        return ((TextView) user.findViewById(text)).getText().toString();
    }

    @Test
    public void homeOpensTheProfilesWhereAnEmptySlotAddsAProfileAndTheTabsFollow() {
        UserActivity user = profilesFromHome();
        // The profiles open on tab 1 with the change_user_screen background. With a count of 1,
        // slot 2 shows as the empty add slot and slot 3 is hidden.
        assertEquals(1, user.mTabHost.getCurrentTab());
        assertEquals(R.drawable.change_user_screen, contentBackground(user));
        assertEquals("Léa", slot(user, R.id.btn_frog_txt_1));
        assertEquals(View.VISIBLE, user.findViewById(R.id.btn_frog_pic_2).getVisibility());
        assertEquals(View.INVISIBLE, user.findViewById(R.id.btn_frog_pic_3).getVisibility());

        // The empty slot: a new profile 2, on the change-info tab.
        user.findViewById(R.id.btn_frog_pic_2).performClick();
        // Tapping the empty slot closes this screen and makes "2" the current user with no picture
        // (-1). It then starts UserActivity for a result on tab 2, the change-info tab.
        assertTrue(user.isFinishing());
        Intent add = shadowOf(user).getNextStartedActivityForResult().intent;
        assertEquals(2, add.getIntExtra("currentTab", 0));
        assertEquals("2", PrefrenceUtils.getUserID());
        assertEquals(-1, PrefrenceUtils.getUserPicId());
        UserActivity info = Robolectric.buildActivity(UserActivity.class, add).setup().get();
        assertEquals(R.drawable.change_info_screen, contentBackground(info));
        ((EditText) info.findViewById(R.id.edit_name)).setText("Tom");
        // DatePickerDialog months are zero-based, so updateDate(2016, 1, 2) picks the second
        // month.
        info.findViewById(R.id.edit_month).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2016, 1, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The frog button picks the picture; letsGo saves the profile, and after idling the count
        // has grown to 2.
        info.findViewById(R.id.btn_frog_pic).performClick();
        info.findViewById(R.id.btn_letsGo).performClick();
        idle();
        assertEquals(2, PrefrenceUtils.getUserCount());
        assertEquals("Tom", PrefrenceUtils.getUserNameFromId("2"));
        assertEquals(R.drawable.frog, PrefrenceUtils.getUserPicIdFromId("2"));

        // Editing it again does not count another profile.
        ActivityController<UserActivity> editing = Robolectric.buildActivity(UserActivity.class,
                new Intent().putExtra("currentTab", 2)).setup();
        // Reopening tab 2 for the existing profile 2 and saving leaves the count at 2, so an edit
        // is never counted as an add.
        UserActivity edit = editing.get();
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Tommy");
        // Away (the camera, say) and back: the unsaved name stays.
        editing.pause().resume();
        // The name typed before the pause and resume is the one that gets saved.
        edit.findViewById(R.id.btn_letsGo).performClick();
        idle();
        assertEquals(2, PrefrenceUtils.getUserCount());
        assertEquals("Tommy", PrefrenceUtils.getUserName());

        // The tabs' backgrounds follow (Robolectric's TabHost keeps no tab views: a tap's effect).
        edit.mTabHost.setCurrentTab(4);
        // Tab 4 shows the drawings background and tab 3 the saved-articles background.
        assertEquals(4, edit.mTabHost.getCurrentTab());
        assertEquals(R.drawable.my_drawings_screen, contentBackground(edit));
        edit.mTabHost.setCurrentTab(3);
        assertEquals(R.drawable.saved_articles_screen, contentBackground(edit));
        // The home button starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP among its flags,
        // checked as a bit so other flags may be set too, and finishes the profile screen.
        edit.findViewById(R.id.img_home).performClick();
        Intent home = shadowOf(edit).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(edit.isFinishing());
        info.findViewById(R.id.img_close).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void threeProfilesLeaveNoEmptySlotAndSwitchingMovesTheSavedArticlesAndDrawings() {
        // Raising the count to 3 fills all three slots. The saved article is inserted while
        // profile 1 is current, so it belongs to profile 1.
        PrefrenceUtils.setUserCount(3);
        ContentValues row = new ContentValues();
        row.put("_id", 1);
        row.put("Edition_Index", -1);
        row.put("Edition_Id", "Edition 130");
        row.put("Titre1", "La loutre de Léa");
        RuntimeEnvironment.getApplication().getContentResolver().insert(NewsOMeticContract.SavedArticles.CONTENT_URI, row);

        UserActivity user = profilesFromHome();
        assertEquals("Léa", slot(user, R.id.btn_frog_txt_1));
        assertEquals("Tom", slot(user, R.id.btn_frog_txt_2));
        assertEquals("Zoé", slot(user, R.id.btn_frog_txt_3));
        user.findViewById(R.id.btn_frog_pic_3).performClick();
        // A switch, not an add: the profiles close.
        assertTrue(user.isFinishing());
        // Tapping a filled slot switches users instead of adding one: nothing is started, add mode
        // stays off and the count stays at 3.
        assertNull(shadowOf(user).getNextStartedActivity());
        assertFalse(PrefrenceUtils.getAddUser());
        assertEquals(3, PrefrenceUtils.getUserCount());
        assertEquals("Zoé", PrefrenceUtils.getUserName());
        // After the switch, the saved-articles URI ends in the user number (Saved_Article3).
        // FileStorage's location ends in the package folder's subfolder 3, which exists on disk.
        assertTrue(NewsOMeticContract.SavedArticles.CONTENT_URI.getPath().endsWith("/Saved_Article3"));
        assertTrue(FileStorage.getLOCATION().endsWith("/com.prirovo.leprogres/3"));
        assertTrue(new File(FileStorage.getLOCATION()).isDirectory());

        // Profile 3 does not see profile 1's saved article.
        UserActivity saved = Robolectric.buildActivity(UserActivity.class,
                new Intent().putExtra("currentTab", 3)).setup().get();
        // The saved-articles tab opened as profile 3 shows an empty list.
        assertEquals(0, ((ListView) saved.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
