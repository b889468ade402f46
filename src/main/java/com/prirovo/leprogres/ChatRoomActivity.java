/*
 * Shows a chat page in a WebView and posts typed messages to the server. onCreate wires the back
 * and send buttons, keeps send enabled only while the text box is not empty, then calls openChat,
 * which builds the page address from the saved login token, device string and grade and loads it
 * when online. Tapping send shows a progress dialog and starts AsyncTaskRunner, which posts the
 * message off the main thread. Its onPostExecute then dismisses the dialog and either shows an
 * alert or clears the box.
 */
package com.prirovo.leprogres;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.APIHandlingException;
import com.prirovo.leprogres.api.QuesHandler;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.Utils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChatRoomActivity extends BaseActivity implements View.OnClickListener,
		APIConstants {

	private ImageView mBack, mSend;
	private EditText mMsg;
	/**
	 * Base address; openChat appends the chat page path and query to it.
	 */
	private String BASE_URL="https://cache.kids-news.example/dynamicv2/content";
	/**
	 * Shared between onClick, which shows it before the task starts, and onPostExecute, which
	 * dismisses it.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_room);
		
		mBack=(ImageView)findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		mSend=(ImageView)findViewById(R.id.post);
		mSend.setOnClickListener(this);
		// Send starts dimmed and disabled because the box is empty at first; the watcher below
		// always changes alpha and enabled together.
		mSend.setAlpha(0.7f);
		mSend.setEnabled(false);

		
		mMsg=(EditText)findViewById(R.id.chatEdit);
		mMsg.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Length counts whitespace, so a box holding only spaces enables send; the task
				// trims the text before quoting it.
				if(s.length()>0){
					mSend.setAlpha(1f);
					mSend.setEnabled(true);
				}else{
					mSend.setAlpha(0.7f);
					mSend.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		openChat();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.post:
			// The network check comes before the dialog, so a tap while offline only shows an
			// alert and starts no task.
			if(Utils.isConnectingToInternet(ChatRoomActivity.this)){
				progressDialog = ProgressDialog.show(ChatRoomActivity.this,
						"", "Loading...");
				// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
				progressDialog.setCancelable(false);
				new AsyncTaskRunner().execute();
			}else{
				ExceptionAlert(getString(R.string.network_error),
						getString(R.string.low_network_error));
			}
			break;
		default:
			break;
		}
	}

	/*
	 * Load webview
	 */
	private void openChat() {

		WebView mywebview = (WebView) findViewById(R.id.webview);
		// Software rendering plus a transparent background lets the layout behind the WebView show
		// through the page.
		mywebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		mywebview.getSettings().setJavaScriptEnabled(true);
		mywebview.setBackgroundColor(Color.TRANSPARENT);

		// Example: with token T, device string D and grade G the address ends in
		// /files/chat.php?token=T&device=D&grade=G.
		String url = BASE_URL + "/files/chat.php?token="
				+ PrefrenceUtils.getLoginToken() + "&device="
				+ getResources().getString(R.string.txt_device_value)
				+ "&grade=" + PrefrenceUtils.getGrade();

		// When offline the page is never loaded and the WebView stays blank behind the alert.
		if(Utils.isConnectingToInternet(ChatRoomActivity.this)){
			mywebview.loadUrl(url);
			// From here on, link clicks stay in this view and load errors raise an alert.
			mywebview.setWebViewClient(new MyWebviewClient());
		}else{
			ExceptionAlert(getString(R.string.network_error),getString(R.string.low_network_error));
		}

	}

	/*
	 * class to keep link clicks inside the webview and to report load errors
	 */
	private class MyWebviewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps every followed link inside
			// this WebView.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Every load error shows the same low-network alert, whatever errorCode or description
			// is reported.
			ExceptionAlert(getString(R.string.network_error),
					getString(R.string.low_network_error));
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}
	}
	
	
	/**
	 * exception records the outcome for onPostExecute: 0 on success, 1 for an
	 * APIHandlingException, 2 for an IOException.
	 */
	private class AsyncTaskRunner extends AsyncTask<String, String, String> {
		APIExecutor apiExecutor;
		private String resp;
		int exception = 0;

		@Override
		protected String doInBackground(String... params) {
			// A new executor is made on each run and released in onPostExecute.
			apiExecutor = new APIExecutor(ChatRoomActivity.this);
			Map<String, String> param = new LinkedHashMap<String, String>();
			// JSONObject.quote adds the surrounding quotes and escapes the text, so input hi "x"
			// becomes {"msg": "hi \"x\""}.
			String msg="{\"msg\": "+JSONObject.quote(mMsg.getText().toString().trim())+"}";
			param.put(PARAM_MSG,msg);
			param.put(PARAM_GRADE, PrefrenceUtils.getGrade());
			param.put(PARAM_AUTH_TOKEN, PrefrenceUtils.getLoginToken());
			try {
				// The response goes to a QuesHandler built for SEND_CHAT; the call's return value
				// is not kept.
				apiExecutor
				.executeAndGet(NewsApiTypes.SEND_CHAT.url, param,					
						new QuesHandler(ChatRoomActivity.this,NewsApiTypes.SEND_CHAT), APIExecutor.RequestType.POST);
			} catch (APIHandlingException e) {
				exception = 1;
				e.printStackTrace();
			} catch (IOException e) {
				exception = 2;
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			// Release comes first and runs on every outcome, before any UI work.
			apiExecutor.release();
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// Only a run with no caught exception clears the box, so a failed message stays in
			// place to be sent again.
			switch (exception) {
			case 1:
				ExceptionAlert(ChatRoomActivity.this.getString(R.string.error),
						ChatRoomActivity.this.getString(R.string.parsing_error));
				break;
			case 2:
				ExceptionAlert(
						ChatRoomActivity.this.getString(R.string.network_error),
						ChatRoomActivity.this.getString(R.string.low_network_error));
				break;
			default:
				mMsg.setText("");
				break;
			}

		}
	}
}
