/*
 * Lets a user ask for a password e-mail. The "user_type" extra picks the teacher or student help
 * layout, and the typed address is checked against the platform e-mail pattern before being posted
 * in the background. The submit click stores the address in a field that the background task reads
 * when it builds the request. On success, the returned status decides between going back to the
 * home screen and showing the error text. On failure, an alert is chosen from the code the task
 * recorded.
 */
package com.prirovo.leprogres;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.APIHandlingException;
import com.prirovo.leprogres.api.Email;
import com.prirovo.leprogres.api.EmailAuthHandler;
import com.prirovo.leprogres.api.EmailResponse;
import com.prirovo.leprogres.views.SAutoBgButton;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AskPasswordActivity extends BaseActivity implements APIConstants, View.OnClickListener {
    private SAutoBgButton mEmailSubmitBtn;
    private TextView mForgotEmailText;
    private TextView mErrorTextView;
    private View mTeacherForgotLayout;
    private View mStudentForgotLayout;
    /**
     * Set on each submit click and read later on the task's background thread.
     */
    private String emailText;
    private EmailResposeAsync mEmailResposeAsync;



    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_password_container);

        Intent intent = getIntent();
        String type = intent.getStringExtra("user_type");
        mStudentForgotLayout = findViewById(R.id.type_student_layout);
        mTeacherForgotLayout = findViewById(R.id.type_teacher_layout);
        mErrorTextView = (TextView) findViewById(R.id.error_text_view);
        // Only "teacher" shows the teacher layout; any other value, such as "student", shows the
        // student layout.
        if (type.equals("teacher")){
            mTeacherForgotLayout.setVisibility(View.VISIBLE);
        }else {
            mStudentForgotLayout.setVisibility(View.VISIBLE);
        }
        mForgotEmailText = (TextView) findViewById(R.id.email_text);
        mEmailSubmitBtn = ((SAutoBgButton) findViewById(R.id.btn_email_submit));
        // The hint is rendered as bold grey HTML rather than plain text.
        mForgotEmailText.setHint(Html.fromHtml("<font color='#bebebe'><b>" + "E-mail" + "</b></font>"));
        mEmailSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_email_submit:
                emailText = mForgotEmailText.getText().toString();
                // Input that fails the check, such as "abc", never reaches the network; only the
                // error text is made visible.
                if(isValidEmail(emailText)){
                    sendEmail();
                }
                else{
                    mErrorTextView.setVisibility(View.VISIBLE);
                }

                break;


        }
    }

    public final static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }



    protected void sendEmail() {
        // A new task is created for each call because an AsyncTask instance can be executed only
        // once.
        mEmailResposeAsync = new EmailResposeAsync();
        mEmailResposeAsync.execute();
    }
    private class EmailResposeAsync extends AsyncTask<Email, Void, Boolean> {
        // 1 = parsing failure, 2 = network failure
        int exception = 0;
        EmailResponse emailResponse;
        /**
         * Filled with the status only when the request succeeds; onPostExecute reads it only when
         * the task returned true.
         */
        Email response = new Email();

        @Override
        protected Boolean doInBackground(Email... param) {
            boolean returnVal = true;

            Map<String, String> emailparams = new LinkedHashMap<String, String>();
            emailparams.put("email", emailText);
            APIExecutor apiExecutor = new APIExecutor(NewsOMeticApplication.getInstance());

            try {
                // Posts the address as the "email" form field and parses the reply with
                // EmailAuthHandler into an EmailResponse.
                emailResponse = (EmailResponse) apiExecutor.executeAndGet(NewsApiTypes.EMAIL_AUTH_URL.url, emailparams, new EmailAuthHandler(NewsOMeticApplication.getInstance(), NewsApiTypes.EMAIL_AUTH_URL),APIExecutor.RequestType.POST);
                response.status = emailResponse.getEmailStatus().status;
            } catch (APIHandlingException e) {
                e.printStackTrace();
                returnVal = false;
                exception = 1;
            } catch (IOException e) {
                e.printStackTrace();
                returnVal = false;
                exception = 2;
            } finally {
                // Placed in finally so the executor is released on success and on both failure
                // paths.
                apiExecutor.release();
            }

            return returnVal;
        }

        @Override
        protected void onPostExecute(final Boolean flag) {
            super.onPostExecute(flag);
            // True is returned only when no exception was caught, so the status has been copied
            // into response.
            if (flag != null && flag) {
                if (response.status.equals("Email sent")) {
                    Toast.makeText(sActivityInstance, "Email envoyé!", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing HomeActivity in the task has the
                    // activities above it removed; this screen then finishes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if(response.status.equals("Email not found")){
                    mErrorTextView.setVisibility(View.VISIBLE);

                }
            }
            else {
                // Code 1 comes from a handling failure and gives the parsing alert; code 2 comes
                // from an I/O failure and gives the network alert.
                switch (exception) {
                    case 1:
                        ExceptionAlert(getString(R.string.error), getString(R.string.parsing_error));
                        break;
                    case 2:
                        ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
                        break;
                }
            }
        }

    }

}
