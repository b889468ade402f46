/*
 * Lets the player pick one of up to three user slots, or add a new user, on a profile-selection
 * screen. onActivityCreated reads the saved user count: slots for existing users show the stored
 * picture and name, and the next slot stays visible as an empty add button. A tap sets the active
 * user ID and decides through PrefrenceUtils.getAddUser whether a new profile is being created.
 * When it is, the fragment opens UserActivity on tab 2, where the avatar form completes the flow;
 * otherwise it only finishes the activity.
 */
package com.prirovo.leprogres.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.leprogres.BaseActivity;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.UserActivity;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.views.CircularImageView;

public class ChooseUserFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Records the user count seen in onActivityCreated (0 to 3); it stays 0 when the count is
     * outside that range.
     */
    private int mode = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_user , container , false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.btn_frog_pic_1).setOnClickListener(this);
        getView().findViewById(R.id.btn_frog_pic_2).setOnClickListener(this);
        getView().findViewById(R.id.btn_frog_pic_3).setOnClickListener(this);
        // With n saved users, slots 1..n show profiles and slot n+1, if any, is the visible add
        // slot. Later slots are INVISIBLE rather than GONE, so the layout keeps their space.
        if (PrefrenceUtils.getUserCount() == 0){
            mode = 0;
            getView().findViewById(R.id.btn_frog_pic_1).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_frog_pic_2).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.btn_frog_pic_3).setVisibility(View.INVISIBLE);
        } else if (PrefrenceUtils.getUserCount() == 1) {
            mode = 1;
            setUserProfile(getView(),R.id.btn_frog_pic_1,R.id.btn_frog_txt_1,"1");
            getView().findViewById(R.id.btn_frog_pic_2).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_frog_pic_3).setVisibility(View.INVISIBLE);
        } else if (PrefrenceUtils.getUserCount() == 2) {
            mode = 2;
            setUserProfile(getView(),R.id.btn_frog_pic_1,R.id.btn_frog_txt_1,"1");
            setUserProfile(getView(),R.id.btn_frog_pic_2,R.id.btn_frog_txt_2,"2");
            getView().findViewById(R.id.btn_frog_pic_3).setVisibility(View.VISIBLE);
        } else if (PrefrenceUtils.getUserCount() == 3) {
            mode = 3;
            setUserProfile(getView(),R.id.btn_frog_pic_1,R.id.btn_frog_txt_1,"1");
            setUserProfile(getView(),R.id.btn_frog_pic_2,R.id.btn_frog_txt_2,"2");
            setUserProfile(getView(),R.id.btn_frog_pic_3,R.id.btn_frog_txt_3,"3");
        }
    }

    /**
     * Shows the stored drawable when that user's picture id is not -1, otherwise loads the stored
     * picture URL. The name is set only when one is saved.
     */
    private void setUserProfile(View view, int picViewId, int nameViewId,String userId) {
        CircularImageView profileView = (CircularImageView) view.findViewById(picViewId);
        TextView textView = (TextView) view.findViewById(nameViewId);
        profileView.setBorderColor(getResources().getColor(R.color.color_2551a5));
        if (PrefrenceUtils.getUserPicIdFromId(userId) != -1)
            profileView.setImageResource(PrefrenceUtils.getUserPicIdFromId(userId));
        else{
            ImageLoader.getInstance().displayImage(PrefrenceUtils.getUserPicUrlFromId(userId), profileView);
        }
        if (PrefrenceUtils.getUserNameFromId(userId) != null)
            textView.setText(PrefrenceUtils.getUserNameFromId(userId));
    }

    @Override
    public void onClick(View view) {
        // Set before the switch, so every tap marks the user as changed.
        PrefrenceUtils.setUserChanged(true);
        switch (view.getId()){
            case R.id.btn_frog_pic_1:
                PrefrenceUtils.setUserID("1");
                // Slot 1 starts an add flow only when no users exist yet.
                if (mode == 0){
                    PrefrenceUtils.setAddUser(true);
                } else{
                    PrefrenceUtils.setAddUser(false);
                }
                break;
            case R.id.btn_frog_pic_2:
                PrefrenceUtils.setUserID("2");
                // Example: with one saved user and no add flow pending, tapping slot 2 switches to
                // ID "2", resets the stored picture path, id and resource flag, and turns the add
                // flag on. With mode 1 the check below keeps the flag, so UserActivity opens; with
                // mode 2 or 3 it clears the flag, and the tap only switches user.
                if(PrefrenceUtils.getUserCount() == 1 && !PrefrenceUtils.getAddUser()){
                    PrefrenceUtils.saveUserProfilePicPath("");
                    PrefrenceUtils.saveUserProfilePicId(-1);
                    PrefrenceUtils.setCurrentProfileViewFromRes(false);
                    PrefrenceUtils.setAddUser(true);
                }
                if (mode != 1){
                    PrefrenceUtils.setAddUser(false);
                }
                break;
            case R.id.btn_frog_pic_3:
                PrefrenceUtils.setUserID("3");
                if(PrefrenceUtils.getUserCount() == 2 && !PrefrenceUtils.getAddUser()){
                    PrefrenceUtils.saveUserProfilePicPath("");
                    PrefrenceUtils.saveUserProfilePicId(-1);
                    PrefrenceUtils.setCurrentProfileViewFromRes(false);
                    PrefrenceUtils.setAddUser(true);
                }
                if (mode != 2){
                    PrefrenceUtils.setAddUser(false);
                }
                break;
        }
        // The add flag decides where the tap leads: UserActivity opens on tab 2 without a
        // transition animation, and mIsAnimDisabled is set on the current activity before it
        // finishes. Without the flag the activity only finishes.
        if (PrefrenceUtils.getAddUser()){
            Intent intent = new Intent(sActivityInstance,UserActivity.class);
            intent.putExtra("currentTab", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 0);
            ((BaseActivity)getActivity()).mIsAnimDisabled = true;
            getActivity().finish();
        }else {
            getActivity().finish();
        }
    }
}
