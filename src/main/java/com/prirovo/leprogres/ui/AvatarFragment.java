/*
 * Collects a child's name, birth date, grade and avatar picture, and saves them through
 * PrefrenceUtils when the confirm button is tapped. On start it reads any saved profile to prefill
 * the name and date and to highlight the stored avatar. A built-in animal button sets mAvatarPicId
 * and clears mAvatarPicUrl. The camera button launches a capture, and a background task crops the
 * thumbnail, writes it to a cache PNG and then sets mAvatarPicUrl. The date picker fills the three
 * date fields and sets isDateSet. Saving also broadcasts ACTION_AVATAR_UPDATED and shows a dialog
 * whose close button finishes the activity.
 */
package com.prirovo.leprogres.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.prirovo.leprogres.BaseActivity;
import com.prirovo.leprogres.NewsOMeticApplication;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.utils.Constants;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.views.CircularImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AvatarFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    public static final String TAG = "AvatarFragment";
    /**
     * Request code that onActivityResult matches to recognise the camera capture result.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 36;
    private EditText mEditUserName = null;
    private TextView mTxtMonth = null;
    private TextView mTxtDate = null;
    private TextView mTxtYear = null;
    private ImageView mTitle = null;
    private CircularImageView mGalleryPic = null;
    private CircularImageView mCurrentImage = null;
    private DatePickerDialog mDialog = null;

    /**
     * -1 means no built-in drawable is chosen; the confirm check rejects the form when this is -1
     * and mAvatarPicUrl is null.
     */
    private int mAvatarPicId = -1;
    /**
     * Image URL of the captured or previously saved photo; null means no photo is selected, and
     * any animal choice resets it to null.
     */
    private String mAvatarPicUrl;
    private int mYear;
    private int mMonth;
    private int mDay;
    private RadioGroup mRadioGroup;
    /**
     * Required by the confirm check; it also starts true for an existing profile because initDate
     * has loaded the stored birth date.
     */
    private boolean isDateSet;

    /**
     * Passes the bundle through as fragment arguments.
     */
    public static AvatarFragment getInstance(Bundle bundle) {
        AvatarFragment fragment = new AvatarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_avatar, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() is only non-null once onCreateView has
        // returned the inflated layout.
        mEditUserName = (EditText) getView().findViewById(R.id.edit_name);
        mTxtMonth = (TextView) getView().findViewById(R.id.edit_month);
        mTxtDate = (TextView) getView().findViewById(R.id.edit_date);
        mTxtYear = (TextView) getView().findViewById(R.id.edit_year);
        mTitle = (ImageView) getView().findViewById(R.id.title);
        mGalleryPic = (CircularImageView) getView().findViewById(R.id.btn_take_picture);
        setRadioGroup();
        TextView tv1 = (TextView) getView().findViewById(R.id.text_grade1);
        tv1.setText(Html.fromHtml("6-8 ans"));
        TextView tv2 = (TextView) getView().findViewById(R.id.text_grade2);
        tv2.setText(Html.fromHtml("9-10 ans"));
        TextView tv3 = (TextView) getView().findViewById(R.id.text_grade3);
        tv3.setText(Html.fromHtml("11 ans et +"));
        getView().findViewById(R.id.btn_monkey_pic).setOnClickListener(this);
        getView().findViewById(R.id.btn_dog_pic).setOnClickListener(this);
        getView().findViewById(R.id.btn_cat_picture).setOnClickListener(this);
        getView().findViewById(R.id.btn_frog_pic).setOnClickListener(this);
        getView().findViewById(R.id.btn_letsGo).setOnClickListener(this);
        getView().findViewById(R.id.btn_take_picture).setOnClickListener(this);
        mTxtMonth.setOnClickListener(this);
        mTxtDate.setOnClickListener(this);
        mTxtYear.setOnClickListener(this);
        // Must run before the prefill below, which writes mYear, mMonth and mDay into the date
        // fields.
        initDate();
        // A saved name marks an existing profile: the title switches to the edit image and the
        // stored values are shown.
        if (PrefrenceUtils.getUserName() != null) {
            isDateSet = true;
            mTitle.setImageResource(R.drawable.change_info_2);
            Log.e("NAME",PrefrenceUtils.getUserName());
            mEditUserName.setText(PrefrenceUtils.getUserName());
            mEditUserName.setSelection(mEditUserName.getText().length());
            // The built-in avatar is restored only when a drawable id is stored, the profile is
            // flagged as coming from resources and the saved view id exists in this layout;
            // otherwise the gallery view is highlighted and the saved URL is loaded into it.
            if (PrefrenceUtils.getUserPicId() != -1 && PrefrenceUtils.isCurrentProfileViewFromRes() && getView().findViewById(PrefrenceUtils.getUserPicViewId()) != null) {
                mAvatarPicId = PrefrenceUtils.getUserPicId();
                highlightSelectAvatar(getView().findViewById(PrefrenceUtils.getUserPicViewId()));
            } else {
                highlightSelectAvatar(mGalleryPic);
                mAvatarPicUrl = PrefrenceUtils.getUserPicUrl();
                ImageLoader.getInstance().displayImage(PrefrenceUtils.getUserPicUrl(), mGalleryPic);
            }
            mTxtDate.setText(mDay+"");
            mTxtMonth.setText(getMonthAbbreviatedName());
            mTxtYear.setText(mYear+"");
        }
    }

    /**
     * Preselects the saved grade, falling back to grade 2 for any unknown value. The listener is
     * attached after the initial check(), so that preselection does not write the grade back.
     */
    private void setRadioGroup() {
        mRadioGroup = (RadioGroup) getView().findViewById(R.id.grade_radio_group);
        switch (PrefrenceUtils.getGrade()) {
            case Constants.GRADE1:
                mRadioGroup.check(R.id.grade1);
                break;
            case Constants.GRADE2:
                mRadioGroup.check(R.id.grade2);
                break;
            case Constants.GRADE3:
                mRadioGroup.check(R.id.grade3);
                break;
            default:
                mRadioGroup.check(R.id.grade2);
                break;
        }
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each change is saved at once, independent of the confirm button.
                switch (checkedId) {
                    case R.id.grade2:
                        PrefrenceUtils.saveGrade(Constants.GRADE2);
                        break;
                    case R.id.grade1:
                        PrefrenceUtils.saveGrade(Constants.GRADE1);
                        break;
                    case R.id.grade3:
                        PrefrenceUtils.saveGrade(Constants.GRADE3);
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the name only when the field is empty, so text typed before the fragment was
        // paused is kept.
        if (PrefrenceUtils.getUserName() != null && TextUtils.isEmpty(mEditUserName.getText())) {
            mEditUserName.setText(PrefrenceUtils.getUserName());
            mEditUserName.setSelection(mEditUserName.getText().length());
        }
    }

    /**
     * The deprecated Date constructor takes the year minus 1900 and a zero-based month, matching
     * Calendar.MONTH; for example mMonth 2 gives "Mar". Locale.US keeps the English abbreviation
     * whatever the device locale.
     */
    private String getMonthAbbreviatedName() {
        Date date = new Date(mYear - 1900, mMonth, mDay);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.US);
        return sdf.format(date);
    }

    /**
     * Defaults to today's date; for an existing profile the stored birth date in milliseconds
     * replaces it.
     */
    private void initDate() {
        Calendar c = Calendar.getInstance();
        if (PrefrenceUtils.getUserName() != null) {
            c.setTimeInMillis(PrefrenceUtils.getUserDOB());
        }
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Resets the previous selection's border to white before painting the new one yellow. A view
     * with the btn_letsGo id only clears the old highlight and is never stored as the current
     * image.
     */
    private void highlightSelectAvatar(View view) {
        if (mCurrentImage != null) {
            mCurrentImage.setBorderColor(getResources().getColor(android.R.color.white));
        }
        if (R.id.btn_letsGo != view.getId()) {
            mCurrentImage = (CircularImageView) view;
            mCurrentImage.setBorderColor(getResources().getColor(R.color.color_ffde00));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_month:
            case R.id.edit_date:
            case R.id.edit_year:
                // Ignores a second tap while the picker is already open, so dialogs do not stack.
                if (mDialog != null && mDialog.isShowing()) {
                    break;
                }
                // Opens on the last chosen date; onDateSet receives the result.
                mDialog = new DatePickerDialog(sActivityInstance, android.R.style.Theme_Holo_Light_Dialog, this, mYear, mMonth, mDay);
                mDialog.show();
                break;
            case R.id.btn_letsGo:

                // Checks run in order name, date, picture, and the first failure shows an alert
                // and stops the save.
                if (TextUtils.isEmpty(mEditUserName.getText())) {
                    ((BaseActivity) getActivity()).AlertBox(null, getString(R.string.toast_error_enter_username));
                    break;
                }
                if (!isDateSet) {
                    ((BaseActivity) getActivity()).AlertBox(null, getString(R.string.toast_error_select_dob));
                    break;
                }
                if (mAvatarPicUrl == null && mAvatarPicId == -1) {
                    ((BaseActivity) getActivity()).AlertBox(null, getString(R.string.toast_error_select_image));
                    break;
                }
                // A photo URL takes precedence: the stored drawable id is reset to -1 and the
                // resource flag is cleared, so the next prefill loads the URL instead.
                if (mAvatarPicUrl != null) {
                    Log.v("URL", mAvatarPicUrl);
                    PrefrenceUtils.saveUserProfilePicPath(mAvatarPicUrl);
                    PrefrenceUtils.saveUserProfilePicId(-1);
                    PrefrenceUtils.setCurrentProfileViewFromRes(false);
                } else {
                    PrefrenceUtils.saveUserProfilePicId(mAvatarPicId);
                    PrefrenceUtils.setCurrentProfileViewFromRes(true);
                }
                // Stored so that onActivityCreated can look this view up again and re-highlight
                // it.
                PrefrenceUtils.saveUserProfilePicViewId(mCurrentImage.getId());
                Calendar calendar = Calendar.getInstance();
                // set() replaces only year, month and day; the time of day stays the current time.
                calendar.set(mYear, mMonth, mDay);
                PrefrenceUtils.saveUserInfo(mEditUserName.getText().toString(), calendar.getTimeInMillis());
                Intent intent = new Intent(Constants.ACTION_AVATAR_UPDATED);
                // Sent through the local broadcast manager, so only receivers inside this app see
                // it.
                LocalBroadcastManager.getInstance(sActivityInstance).sendBroadcast(intent);
                saveDailog();
                // Counts the user only when this save completes an add-user flow started in
                // ChooseUserFragment and fewer than three users exist. Clearing the flag keeps a
                // second save from counting again.
                if (PrefrenceUtils.getUserCount()<3 && PrefrenceUtils.getAddUser()) {
                    PrefrenceUtils.setUserCount(PrefrenceUtils.getUserCount()+1);
                    PrefrenceUtils.setAddUser(false);
                }
                break;
            case R.id.btn_take_picture:
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The capture starts only if some app can handle it; otherwise the tap does
                // nothing.
                if (takePictureIntent.resolveActivity(sActivityInstance.getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
                break;
            case R.id.btn_cat_picture:
                // Clearing the URL makes the save branch store the drawable id instead of a photo
                // path.
                mAvatarPicId = R.drawable.kitten;
                mAvatarPicUrl = null;
                highlightSelectAvatar(v);
                break;
            case R.id.btn_monkey_pic:
                mAvatarPicId = R.drawable.monkey;
                mAvatarPicUrl = null;
                highlightSelectAvatar(v);
                break;
            case R.id.btn_dog_pic:
                mAvatarPicId = R.drawable.dog;
                mAvatarPicUrl = null;
                highlightSelectAvatar(v);
                break;
            case R.id.btn_frog_pic:
                mAvatarPicId = R.drawable.frog;
                mAvatarPicUrl = null;
                highlightSelectAvatar(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // The camera app returns a small thumbnail bitmap in the "data" extra.
            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
            BitmapCompressAsync async = new BitmapCompressAsync(this);
            async.execute(imageBitmap);
            // The gallery view is highlighted and the drawable id cleared at once; mAvatarPicUrl
            // is filled later by the task's onPostExecute.
            highlightSelectAvatar(mGalleryPic);
            mAvatarPicId = -1;
        }
    }

    /**
     * async task to reduce size of image
     */
    private static class BitmapCompressAsync extends AsyncTask<Bitmap, Bitmap, File> {
        /**
         * A weak reference lets the fragment be collected while the task runs; the UI callbacks
         * skip their work when get() returns null.
         */
        private WeakReference<AvatarFragment> fragmentRef = null;

        public BitmapCompressAsync(AvatarFragment fragment) {
            fragmentRef = new WeakReference<AvatarFragment>(fragment);
        }

        @Override
        protected File doInBackground(Bitmap... params) {
            FileOutputStream out = null;
            // The user ID is part of the file name, so each user has a separate cache file and a
            // new capture overwrites that user's previous one.
            File photoFile = new File(StorageUtils.getCacheDirectory(NewsOMeticApplication.getInstance()), "avatar" + PrefrenceUtils.getUserID() + ".png");
            try {
                int width = params[0].getWidth();
                int height = params[0].getHeight();
                int newWidth = 400;
                int newHeight = 400;
                // extractThumbnail scales and center-crops the bitmap to exactly 400x400.
                Bitmap result = ThumbnailUtils.extractThumbnail(params[0], newWidth, newHeight);
                out = new FileOutputStream(photoFile);
                // Sends the cropped bitmap to onProgressUpdate on the UI thread, so the preview
                // appears before the file write finishes.
                publishProgress(result);
                result.compress(Bitmap.CompressFormat.PNG, 100, out);
                params[0].recycle();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                photoFile = null;
            } catch (Exception e) {
                e.printStackTrace();
                photoFile = null;
            } finally {
                // Closes the stream on both the success and the failure path.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Null if an exception was caught above.
            return photoFile;
        }

        @Override
        protected void onProgressUpdate(Bitmap... progress) {
            super.onProgressUpdate(progress);
            if (fragmentRef.get() != null)
                fragmentRef.get().mGalleryPic.setImageBitmap(progress[0]);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if (fragmentRef.get() != null && file != null) {
                fragmentRef.get().mAvatarPicUrl = "file:///" + file.getAbsolutePath();
                ImageLoader.getInstance().displayImage(fragmentRef.get().mAvatarPicUrl, fragmentRef.get().mGalleryPic);
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, the same convention as Calendar.MONTH used by initDate and
        // the save step.
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        mTxtDate.setText(mDay+"");
        mTxtMonth.setText(getMonthAbbreviatedName());
        mTxtYear.setText(mYear+"");
        isDateSet = true;
    }
    /**
     * Confirmation popup without a title. Back dismisses it but leaves the activity open; only the
     * close button also finishes the host activity.
     */
    private void saveDailog(){
        final Dialog dialog = new Dialog(sActivityInstance,R.style.fullHeightDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        dialog.setContentView(R.layout.e_change_info_popup);
        dialog.setCancelable(true);
        TextView textView = (TextView) dialog.findViewById(R.id.text);
        textView.setText("Your info has been saved!");
        ImageView closeBtn = (ImageView) dialog.findViewById(R.id.img_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sActivityInstance.finish();
            }
        });
        dialog.show();
    }
}
