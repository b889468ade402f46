package com.prirovo.leprogres.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.prirovo.leprogres.R;

/**
 * Tells the child to answer every question before sending the answers.
 */
public class QuestionDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.error_title_oops)
				.setMessage(R.string.ques_answer_all).setPositiveButton(android.R.string.ok, null).create();
	}
}
