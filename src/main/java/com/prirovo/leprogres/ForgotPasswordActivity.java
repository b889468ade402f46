/*
 * Asks whether the forgotten password belongs to a teacher or a student account, then opens
 * AskPasswordActivity with that choice.
 */
package com.prirovo.leprogres;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.views.SAutoBgButton;

public class ForgotPasswordActivity extends BaseActivity implements
		APIConstants, View.OnClickListener {
	private SAutoBgButton mForgotTypeTeacher, mForgotTypeStudent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_container);
		mForgotTypeTeacher = (SAutoBgButton) findViewById(R.id.forgot_type_teacher);
		mForgotTypeStudent = (SAutoBgButton) findViewById(R.id.forgot_type_student);
		mForgotTypeTeacher.setOnClickListener(this);
		mForgotTypeStudent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgot_type_teacher:
			Intent intent = new Intent(
					ForgotPasswordActivity.this,
					AskPasswordActivity.class);
			// Both branches open the same screen and differ only in the user_type value, teacher
			// or student.
			intent.putExtra("user_type", "teacher");
			startActivity(intent);
			break;
		case R.id.forgot_type_student:
			Intent stIntent = new Intent(
					ForgotPasswordActivity.this,
					AskPasswordActivity.class);
			stIntent.putExtra("user_type", "student");
			startActivity(stIntent);
			break;
		}
	}
}
