/*
 * Guards entry to ParentGatewayActivity with a four-digit check. Four random digits from 0 to 9
 * are shown as French words, and the user must tap the same digits in order on a ten-key pad.
 * count and mRandomNo are the shared state: each tap advances count and fills the next slot, and
 * the fourth tap compares every slot with mRandomNo. A match while online opens
 * ParentGatewayActivity and finishes the host. A mismatch draws new digits and shakes the display,
 * keeping the pad disabled until the animation ends and clears the slots.
 */
package com.prirovo.leprogres.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovo.leprogres.BaseActivity;
import com.prirovo.leprogres.ParentGatewayActivity;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.utils.Utils;

import java.util.ArrayList;
import java.util.Random;

public class ParentGatewayFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "ParentGatewayFragment";

	/**
	 * Holds the four target digits in display order. generateRandomNumbers appends to this list,
	 * so the list must be cleared before it is regenerated.
	 */
	private ArrayList<Integer> mRandomNo = new ArrayList<Integer>();
	private TextView no1;
	private TextView no2;
	private TextView no3;
	private TextView no4;
	/**
	 * The number of digits tapped in the current attempt, from 0 to 4. It is reset to 0 after a
	 * wrong or offline attempt.
	 */
	private int count = 0;

	public static ParentGatewayFragment getInstance(Bundle bundle) {
		ParentGatewayFragment fragment = new ParentGatewayFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater
				.inflate(R.layout.fragment_parent_gateway, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		ImageView imgClose = (ImageView) getView().findViewById(
				R.id.img_close);

		TextView oneTxt = (TextView) getView().findViewById(R.id.one);
		oneTxt.setOnClickListener(this);
		TextView twoTxt = (TextView) getView().findViewById(R.id.two);
		twoTxt.setOnClickListener(this);
		TextView threeTxt = (TextView) getView().findViewById(R.id.three);
		threeTxt.setOnClickListener(this);
		TextView fourTxt = (TextView) getView().findViewById(R.id.four);
		fourTxt.setOnClickListener(this);
		TextView fiveTxt = (TextView) getView().findViewById(R.id.five);
		fiveTxt.setOnClickListener(this);
		TextView sixTxt = (TextView) getView().findViewById(R.id.six);
		sixTxt.setOnClickListener(this);
		TextView sevenTxt = (TextView) getView().findViewById(R.id.seven);
		sevenTxt.setOnClickListener(this);
		TextView eightTxt = (TextView) getView().findViewById(R.id.eight);
		eightTxt.setOnClickListener(this);
		TextView nineTxt = (TextView) getView().findViewById(R.id.nine);
		nineTxt.setOnClickListener(this);
		TextView zeroTxt = (TextView) getView().findViewById(R.id.zero);
		zeroTxt.setOnClickListener(this);
		no1 = (TextView) getView().findViewById(R.id.no1);
		no2 = (TextView) getView().findViewById(R.id.no2);
		no3 = (TextView) getView().findViewById(R.id.no3);
		no4 = (TextView) getView().findViewById(R.id.no4);

		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
				"HighlanderStd-Bold.otf");
		oneTxt.setTypeface(face);
		twoTxt.setTypeface(face);
		threeTxt.setTypeface(face);
		fourTxt.setTypeface(face);
		fiveTxt.setTypeface(face);
		sixTxt.setTypeface(face);
		sevenTxt.setTypeface(face);
		eightTxt.setTypeface(face);
		nineTxt.setTypeface(face);
		zeroTxt.setTypeface(face);
		no1.setTypeface(face);
		no2.setTypeface(face);
		no3.setTypeface(face);
		no4.setTypeface(face);

		TextView ranTxt1 = (TextView) getView().findViewById(
				R.id.txt1);
		ranTxt1.setTypeface(face);
		TextView ranTxt2 = (TextView) getView().findViewById(
				R.id.txt2);
		ranTxt2.setTypeface(face);
		TextView ranTxt3 = (TextView) getView().findViewById(
				R.id.txt3);
		ranTxt3.setTypeface(face);
		TextView ranTxt4 = (TextView) getView().findViewById(
				R.id.txt4);
		ranTxt4.setTypeface(face);
		TextView title = (TextView) getView()
				.findViewById(R.id.title);
		title.setTypeface(face);
		TextView text = (TextView) getView().findViewById(R.id.text);
		text.setTypeface(face);

		// Closing shows the host's dialog only when the host is a BaseActivity with a non-null
		// dialog. A ClassCastException from any other host is ignored, and the fragment is removed
		// either way.
		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				try
				{
					if(((BaseActivity) getActivity()).dialog != null){
						((BaseActivity) getActivity()).dialog.show();
						}
					}
					catch (ClassCastException e){}
		
				stopFragDelayed();
			}
		});

		// The digits must exist before setRandomNum reads indices 0 to 3.
		generateRandomNumbers();
		setRandomNum();
	}
	
	/**
	 * Removes this fragment 50 ms later through a Handler on the calling thread, which is the UI
	 * thread for the close click. commitAllowingStateLoss lets the removal proceed even if state
	 * has been saved in the meantime.
	 */
	private void stopFragDelayed(){
		final ParentGatewayFragment fragment = this;
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getActivity().getSupportFragmentManager().beginTransaction()
						.remove(fragment).commitAllowingStateLoss();
			}
		}, 50);
		
	}

	private void generateRandomNumbers() {
		for (int i = 0; i < 4; i++) {
			// Each draw lies between 0 and 9, so wordsNum always matches a case.
			Random rn = new Random();
			int answer = rn.nextInt(10);
			mRandomNo.add(answer);
		}
	}

	private void setRandomNum() {
		TextView ranTxt1 = (TextView) getView().findViewById(
				R.id.txt1);
		// Each word gets a trailing comma. For example, [3, 0, 7, 7] shows "trois," "zéro,"
		// "sept," "sept,".
		ranTxt1.setText(wordsNum(mRandomNo.get(0)) + ",");
		TextView ranTxt2 = (TextView) getView().findViewById(
				R.id.txt2);
		ranTxt2.setText(wordsNum(mRandomNo.get(1)) + ",");
		TextView ranTxt3 = (TextView) getView().findViewById(
				R.id.txt3);
		ranTxt3.setText(wordsNum(mRandomNo.get(2)) + ",");
		TextView ranTxt4 = (TextView) getView().findViewById(
				R.id.txt4);
		ranTxt4.setText(wordsNum(mRandomNo.get(3)) + ",");
	}

	private String wordsNum(int num) {

		// This is only the default; every input from 0 to 9 sets the value in the switch.
		String value = "zéro";
		switch (num) {
		case 0:
			value = "zéro";
			break;
		case 1:
			value = "un";
			break;
		case 2:
			value = "deux";
			break;
		case 3:
			value = "trois";
			break;
		case 4:
			value = "quatre";
			break;
		case 5:
			value = "cinq";
			break;
		case 6:
			value = "six";
			break;
		case 7:
			value = "sept";
			break;
		case 8:
			value = "huit";
			break;
		case 9:
			value = "neuf";
			break;
		}
		return value;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.one:
			fillNumbers(1);
			break;
		case R.id.two:
			fillNumbers(2);
			break;
		case R.id.three:
			fillNumbers(3);
			break;
		case R.id.four:
			fillNumbers(4);
			break;
		case R.id.five:
			fillNumbers(5);
			break;
		case R.id.six:
			fillNumbers(6);
			break;
		case R.id.seven:
			fillNumbers(7);
			break;
		case R.id.eight:
			fillNumbers(8);
			break;
		case R.id.nine:
			fillNumbers(9);
			break;
		case R.id.zero:
			fillNumbers(0);
			break;
		}
	}

	private void fillNumbers(int num) {
		// count is incremented before the switch, so the first tap fills no1 and the fourth tap
		// runs the check. Any tap after the fourth matches no case and changes nothing.
		count++;
		switch (count) {
		case 1:
			no1.setText(num + "");
			break;
		case 2:
			no2.setText(num + "");
			break;
		case 3:
			no3.setText(num + "");
			break;
		case 4:
			no4.setText(num + "");

			// Compares each slot's text with the digit as a string, slot by slot. For example, [3,
			// 0, 7, 7] requires taps of 3, 0, 7, 7 in that order.
			if (no1.getText().toString().equals(mRandomNo.get(0).toString())
					&& no2.getText().toString()
							.equals(mRandomNo.get(1).toString())
					&& no3.getText().toString()
							.equals(mRandomNo.get(2).toString())
					&& no4.getText().toString()
							.equals(mRandomNo.get(3).toString())) {
				
					if (Utils.isConnectingToInternet(sActivityInstance)) {	
							Intent intent = new Intent(getActivity(),ParentGatewayActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							getActivity().finish();
					} else {
						// When offline, count resets so the next tap overwrites no1. The same
						// digits stay as the target, and the slots keep their text until each one
						// is overwritten.
						count = 0;
						((BaseActivity) sActivityInstance)
								.ExceptionAlert(
										getString(R.string.network_error),
										getString(R.string.low_network_error));
					}

			} else {
				// On a wrong code, the list is cleared first because generateRandomNumbers
				// appends. The new words appear immediately, but the slots are blanked only when
				// the shake ends.
				count = 0;
				mRandomNo.clear();
				generateRandomNumbers();
				setRandomNum();
				animate();

			}
			break;
		}
	}

	/**
	 * Disables both key rows while the display shakes, so taps cannot change count mid-animation.
	 * The listener re-enables the rows and blanks all four slots when the animation ends.
	 */
	public void animate() {
		Animation shake = AnimationUtils.loadAnimation(sActivityInstance,
				R.anim.shake);
		getView().findViewById(R.id.frameLyt).startAnimation(shake); // starts
																		// animation
		enableDisableView(getView().findViewById(R.id.lin), false);
		enableDisableView(getView().findViewById(R.id.lin1), false);

		shake.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				enableDisableView(getView().findViewById(R.id.lin), true);
				enableDisableView(getView().findViewById(R.id.lin1), true);
				no1.setText("");
				no2.setText("");
				no3.setText("");
				no4.setText("");
			}
		});
	}

	/**
	 * Applies the enabled state to the view and, recursively, to all of its descendants, because
	 * setEnabled on a ViewGroup does not change its children.
	 */
	private void enableDisableView(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;

			for (int idx = 0; idx < group.getChildCount(); idx++) {
				enableDisableView(group.getChildAt(idx), enabled);
			}
		}
	}
	
}
