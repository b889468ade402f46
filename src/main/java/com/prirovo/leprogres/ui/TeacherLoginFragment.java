/*
 * Collects an email address and a school name, checks them on the main thread, and then sends the
 * email as a URL-encoded query parameter in an HTTP GET from a background task. The click handler
 * stores the email in the mEmail field and in preferences before starting the task, and the task
 * reads mEmail from that field when it builds the request. When the response body contains an OK
 * result marker, the hosting HomeActivity's dialog is reused to show the educator layout, and this
 * fragment removes itself shortly after. Otherwise a retry toast appears.
 */
package com.prirovo.leprogres.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prirovo.leprogres.HomeActivity;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.utils.PrefrenceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TeacherLoginFragment extends Fragment {


    /**
     * Written by the click handler just before the task starts and read by the background thread
     * to build the request; the school name is only checked for emptiness and is not kept.
     */
    private String mEmail;
    private Button submit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teacherdialog, container, false);
        return view;
    }


    /**
     * Returns false for null or empty input before applying the platform email pattern, which must
     * match the whole sequence, not just a part of it.
     */
    public static final boolean isValidEmail(CharSequence target) {

        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void stopFragDelayed() {
        final FragmentActivity activity = getActivity();
        final Fragment fragment = this;

        // The activity is captured now, so the removal runs against it after 50 ms;
        // commitAllowingStateLoss keeps the commit from throwing if the activity has already saved
        // its state.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (activity != null) {
                    activity.getSupportFragmentManager().beginTransaction()
                            .remove(fragment).commitAllowingStateLoss();

                }

            }

        }, 50);

    }





    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        submit = (Button) view.findViewById(R.id.submit_button_teacher);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mEmail = ((EditText) getView().findViewById(R.id.email_text)).getText().toString();
                String schoolName = ((EditText) getView().findViewById(R.id.school_name)).getText().toString();

                if (isValidEmail(mEmail)) {
                    if(schoolName.isEmpty()){
                        Toast.makeText(getActivity(), "School name is empty", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        PrefrenceUtils.setEmail(mEmail);
                        // Stays unclickable until onPostExecute, so a second tap cannot start
                        // another request while one is in flight.
                        submit.setClickable(false);
                        new AsyncTaskRunner().execute();
                    }

                } else {
                    Toast.makeText(getActivity(), "Email invalide", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private class AsyncTaskRunner extends AsyncTask<String, String, String> {


        /**
         * Left null when the request throws, which onPostExecute handles the same way as an empty
         * body.
         */
        private String resp;

        @Override
        protected String doInBackground(String... params) {

            String request = "http://cache.subscriptions.example/dynamicv2/content/files/subscribe.php?email=" + Uri.encode(mEmail)
                    + "&list=parent_prospect";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(request);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(false);
                conn.connect();

                InputStream in = new BufferedInputStream(
                        conn.getInputStream());
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));
                StringBuilder result = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line body is joined into one string; the
                // substring check in onPostExecute still finds a marker that sits on a single
                // line.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                resp = result.toString();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
            return resp;
        }


        @Override
        protected void onPostExecute(String result) {
            // The button is re-enabled on success and failure alike; the activity check that
            // follows stops the UI work when the fragment was detached while the request ran.
            if(submit !=null)
                submit.setClickable(true);
            if (getActivity() == null)
                return;
            if (resp != null && resp.length() > 0) {
                // This is a plain substring test, not JSON parsing: a body such as {"result":"OK"}
                // passes, while the same marker with spaces around the colon would not.
                if (resp.contains("\"result\":\"OK\"")) {
                    // The cast is unchecked, so this path requires the host to be HomeActivity;
                    // the dialog is shown before setContentView, and its two buttons report to the
                    // activity's click listener.
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    homeActivity.dialog.show();
                    homeActivity.dialog.setContentView(R.layout.educator_reading);
                    homeActivity.dialog.findViewById(R.id.start_button).setOnClickListener(homeActivity);
                    homeActivity.dialog.findViewById(R.id.btn_here).setOnClickListener(homeActivity);
                    stopFragDelayed();

                } else {
                    Toast.makeText(getActivity(), "Email non soumis, veuillez re-essayer.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Email non soumis, veuillez re-essayer.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
