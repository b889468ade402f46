/*
 * Gates the next screen behind a four-digit check: four random digits are spelled out as French
 * words, and the user must tap them in order on a ten-key pad. Taps go through onClick to
 * fillNumbers, which uses the count field to place each digit in the next of four display slots;
 * on the fourth tap it compares the slots as text with mRandomNo. A match with a network
 * connection opens parent login or LoginActivity, depending on the TYPE argument, and removes the
 * fragment. A mismatch draws new digits, shakes the layout and blanks the slots. The host's dialog
 * is dismissed shortly after the view appears and shown again when the close icon is tapped.
 */
package com.prirovo.leprogres.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovo.leprogres.BaseActivity;
import com.prirovo.leprogres.HomeActivity;
import com.prirovo.leprogres.LoginActivity;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.utils.Utils;

import java.util.ArrayList;
import java.util.Random;

public class ValidatorConfirmFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ValidatorConfirmFragment";
    private TextView no1,no2,no3,no4;
    /**
     * Holds the four expected digits in display order; it is cleared and refilled on each
     * mismatch, and only indices 0 to 3 are read.
     */
    private  ArrayList<Integer> mRandomNo = new ArrayList<Integer>();
    /**
     * Number of digits entered so far; each tap increments it, and taps after the fourth fall to
     * the default case and do nothing until a reset sets it back to zero.
     */
    private int count = 0;
    /**
     * Replaced in onCreate by the TYPE argument, so the fragment must be created with an arguments
     * bundle; only the value "parent" changes where finishFragment leads.
     */
    private String type = "teacher";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("TYPE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_gateway, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageView imgClose = (ImageView) getView().findViewById(R.id.img_close);
        TextView one = (TextView)getView().findViewById(R.id.one);
        one.setOnClickListener(this);
        TextView two = (TextView)getView().findViewById(R.id.two);
        two.setOnClickListener(this);
        TextView three = (TextView)getView().findViewById(R.id.three);
        three.setOnClickListener(this);
        TextView four = (TextView)getView().findViewById(R.id.four);
        four.setOnClickListener(this);
        TextView five = (TextView)getView().findViewById(R.id.five);
        five.setOnClickListener(this);
        TextView six = (TextView)getView().findViewById(R.id.six);
        six.setOnClickListener(this);
        TextView seven = (TextView)getView().findViewById(R.id.seven);
        seven.setOnClickListener(this);
        TextView eight = (TextView)getView().findViewById(R.id.eight);
        eight.setOnClickListener(this);
        TextView nine = (TextView)getView().findViewById(R.id.nine);
        nine.setOnClickListener(this);
        TextView zero= (TextView)getView().findViewById(R.id.zero);
        zero.setOnClickListener(this);

        no1 = (TextView) getView().findViewById(R.id.no1);
        no2 = (TextView) getView().findViewById(R.id.no2);
        no3 = (TextView) getView().findViewById(R.id.no3);
        no4 = (TextView) getView().findViewById(R.id.no4);
        // The font is loaded from the app assets once and applied to the keypad, the four slots,
        // the spelled-out digits and the titles.
        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "HighlanderStd-Bold.otf");
        one.setTypeface(myTypeface);
        two.setTypeface(myTypeface);
        three.setTypeface(myTypeface);
        four.setTypeface(myTypeface);
        five.setTypeface(myTypeface);
        six.setTypeface(myTypeface);
        seven.setTypeface(myTypeface);
        eight.setTypeface(myTypeface);
        nine.setTypeface(myTypeface);
        zero.setTypeface(myTypeface);
        no1.setTypeface(myTypeface);
        no2.setTypeface(myTypeface);
        no3.setTypeface(myTypeface);
        no4.setTypeface(myTypeface);

        TextView txt1 = (TextView) getView().findViewById(R.id.txt1);
        txt1.setTypeface(myTypeface);
        TextView txt2 = (TextView) getView().findViewById(R.id.txt2);
        txt2.setTypeface(myTypeface);
        TextView txt3 = (TextView) getView().findViewById(R.id.txt3);
        txt3.setTypeface(myTypeface);
        TextView txt4 = (TextView) getView().findViewById(R.id.txt4);
        txt4.setTypeface(myTypeface);

        TextView title = (TextView) getView().findViewById(R.id.title);
        title.setTypeface(myTypeface);
        TextView text = (TextView) getView().findViewById(R.id.text);
        text.setTypeface(myTypeface);
        



        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                killFragment();
            }
        });
        // Digits are drawn and shown here, after the view exists, because setRandomNum looks its
        // text views up through getView().
        generateRandomNumbers();
        setRandomNum();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Dismisses the host's dialog 50 ms after the view exists; when the host is not a
        // HomeActivity the cast throws ClassCastException, which is caught, so nothing happens.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    if (((HomeActivity) getActivity()).dialog != null) {
                        ((HomeActivity) getActivity()).dialog.dismiss();
                    }
                } catch (ClassCastException e) {
                }
            }

        }, 50);


    }

    private void killFragment() {

        try {
            // Shows the BaseActivity dialog again before the fragment goes away, the reverse of
            // the dismissal in onViewCreated; for other hosts the cast exception is caught and
            // this step is skipped.
            if (((BaseActivity) getActivity()).dialog != null) {
                ((BaseActivity) getActivity()).dialog.show();
            }
        } catch (ClassCastException e) {
        }
        stopFragDelayed();
    }


    private void stopFragDelayed() {
        final Fragment fragment = this;
        // getActivity() is called when the runnable runs after 50 ms, so the removal is skipped if
        // the fragment has been detached by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        }, 50);
    }

    private void finishFragment() {

        if(type.equals("parent")){
            ((BaseActivity) getActivity()).lauchParentLogin();
        }
        else {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            // REORDER_TO_FRONT brings an existing LoginActivity in the task forward instead of
            // stacking a new instance.
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        }

        stopFragDelayed();
    }

    private void generateRandomNumbers(){
        for(int i = 0;i < 4; i ++){
            // nextInt(10) yields 0 to 9, so each value has its own word in wordsNum; repeated
            // digits such as 7, 7 are possible.
            int num =  new Random().nextInt(10);
            mRandomNo.add(num);
        }
    }

    private void setRandomNum(){
        TextView txt1 = (TextView) getView().findViewById(R.id.txt1);
        // Each label gets the word plus a comma; for digits 3, 0, 7, 7 the labels read "trois,",
        // "zéro,", "sept,", "sept,".
        txt1.setText(wordsNum(mRandomNo.get(0)) +",");
        TextView txt2 = (TextView) getView().findViewById(R.id.txt2);
        txt2.setText(wordsNum(mRandomNo.get(1)) +",");
        TextView txt3 = (TextView) getView().findViewById(R.id.txt3);
        txt3.setText(wordsNum(mRandomNo.get(2)) +",");
        TextView txt4 = (TextView) getView().findViewById(R.id.txt4);
        txt4.setText(wordsNum(mRandomNo.get(3)) +",");
    }

    private String wordsNum(int num){
        String word = "";
        // Any value outside 0 to 9 falls to the default and also reads "zéro".
        switch (num) {
            case 0:  word = "zéro";
                break;
            case 1:  word = "un";
                break;
            case 2:  word = "deux";
                break;
            case 3:  word = "trois";
                break;
            case 4:  word = "quatre";
                break;
            case 5:  word = "cinq";
                break;
            case 6:  word = "six";
                break;
            case 7:  word = "sept";
                break;
            case 8:  word = "huit";
                break;
            case 9:  word = "neuf";
                break;
            default: word = "zéro";
                break;
        }

        return word;
    }

    @Override
    public void onClick(View v) {

        // Each keypad view maps to its own digit; any other view reaching this listener is
        // ignored.
        switch (v.getId()){
            case R.id.one : fillNumbers(1);
                break;
            case R.id.two : fillNumbers(2);
                break;
            case R.id.three : fillNumbers(3);
                break;
            case R.id.four : fillNumbers(4);
                break;
            case R.id.five : fillNumbers(5);
                break;
            case R.id.six : fillNumbers(6);
                break;
            case R.id.seven : fillNumbers(7);
                break;
            case R.id.eight : fillNumbers(8);
                break;
            case R.id.nine : fillNumbers(9);
                break;
            case R.id.zero : fillNumbers(0);
                break;
            default: break;
        }
    }

    private void fillNumbers(int num){
        count = count+1;
        // count is incremented before the switch, so the first tap fills slot one (count 1) and
        // the fourth tap triggers the check.
        switch (count){
            case 1: no1.setText(""+num);
                break;
            case 2: no2.setText(""+num);
                break;
            case 3: no3.setText(""+num);
                break;
            case 4: no4.setText(""+num);
                // The check compares strings: slot text "3" equals the toString of Integer 3, so
                // the digits must match position by position, not just as a set.
                if(no1.getText().toString().equals(mRandomNo.get(0).toString()) && no2.getText().toString().equals(mRandomNo.get(1).toString())
                        && no3.getText().toString().equals(mRandomNo.get(2).toString()) && no4.getText().toString().equals(mRandomNo.get(3).toString())
                        ){
                    // With a correct code but no connection, count is reset, so the code can be
                    // entered again.
                    if(Utils.isConnectingToInternet(getActivity())){
                        finishFragment();
                    }
                    else{
                        count = 0;
                        ((BaseActivity)getActivity()).ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
                    }
                }
                else{
                    // On a mismatch count returns to zero at once, but the slots keep their digits
                    // until the shake ends; the keypad is disabled meanwhile, so no tap can land
                    // in a slot before it is cleared.
                    count = 0;
                    mRandomNo.clear();
                    generateRandomNumbers();
                    setRandomNum();
                    animate();
                }
                break;
            default:
                break;
        }

    }

    public void animate(){
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        getView().findViewById(R.id.frameLyt).startAnimation(shake);
        // Disables both keypad containers and all their descendants, blocking taps for the length
        // of the shake animation.
        enableDisableView(getView().findViewById(R.id.lin),false);
        enableDisableView(getView().findViewById(R.id.lin1),false);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Re-enables the keypads and blanks the four slots, so the next attempt starts
                // empty, matching count, which is already zero.
                enableDisableView(getView().findViewById(R.id.lin),true);
                enableDisableView(getView().findViewById(R.id.lin1),true);
                no1.setText("");
                no2.setText("");
                no3.setText("");
                no4.setText("");
            }
        });
    }

    private void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Recurses into each child of a ViewGroup, so nested buttons are enabled or disabled along
        // with their container.
        if ( view instanceof ViewGroup ) {
            ViewGroup group = (ViewGroup)view;
            for ( int idx = 0 ; idx < group.getChildCount() ; idx++ )
                enableDisableView(group.getChildAt(idx), enabled);
        }
    }
}
