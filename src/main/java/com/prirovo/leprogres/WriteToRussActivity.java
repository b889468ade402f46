/*
 * Lets the user type a question and send it, along with the device, user name, age, city and an
 * optional article id, to the SEND_RUSS API. A send tap checks for text and connectivity, shows a
 * blocking progress dialog and runs AsyncTaskRunner, which makes the request on a worker thread.
 * On success it plays a sound if enabled and shows a confirmation dialog whose image closes the
 * activity. A GoogleApiClient is built in onCreate, connected in onStart and disconnected in
 * onStop, and the last known location it provides is reverse-geocoded into the city parameter.
 */
package com.prirovo.leprogres;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.APIHandlingException;
import com.prirovo.leprogres.api.QuesHandler;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.Utils;
import com.prirovo.leprogres.views.SAutoBgButton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WriteToRussActivity extends Activity implements View.OnClickListener, APIConstants, 
GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private ImageView mBack, mHome ;
	private EditText mQues ;
	private String mId ;
	private SAutoBgButton mSend;
	private ProgressDialog progressDialog ;
	/**
	 * A single player reused for every send; it is reset before each use and released in
	 * onDestroy.
	 */
	private MediaPlayer mp = new MediaPlayer();
	protected GoogleApiClient mGoogleApiClient;
	protected Location mLastLocation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_to_russ);
		// Null when the intent has no "ID" extra, in which case no article id is sent.
		mId = getIntent().getStringExtra("ID");
		mBack = (ImageView)findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mSend = (SAutoBgButton)findViewById(R.id.btnsend);
		mSend.setOnClickListener(this);
		mQues = (EditText)findViewById(R.id.textboxeditext);
		Typeface face= Typeface.createFromAsset(getAssets(),
                "HighlanderStd-Bold.otf");
		mQues.setTypeface(face);
		mHome = (ImageView) findViewById(R.id.home);
		mHome.setOnClickListener(this);
		// Must run here, because onStart calls connect() on the client it creates.
		buildGoogleApiClient();
	}			
	
	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		case R.id.back :
			finish();
			break ;
		case R.id.home:
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.btnsend : 
			// Blank or whitespace-only text is ignored without any message.
			if ( mQues != null && mQues.getText().toString().trim().length() > 0 ) {
				if (Utils.isConnectingToInternet(WriteToRussActivity.this)) {
					progressDialog = ProgressDialog.show(WriteToRussActivity.this, "",
							"Loading...");
					// Not cancelable, so only onPostExecute can dismiss it, which keeps a second
					// send from starting while one is running.
					progressDialog.setCancelable(false);
					// call AsynchTask to perform network operation on separate
					// thread
					new AsyncTaskRunner().execute();
				} else {
					alert();
				}
			}
			break ;
		}
		
	}
	
	/**
	 * Shown instead of sending when Utils reports no connection; the OK button only closes the
	 * dialog.
	 */
	private void alert() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(WriteToRussActivity.this);
		dialog.setTitle("Erreur de connexion")
				.setMessage("Merci de v\u00e9rifier ta connexion.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	//display alert on exception occur
		public void ExceptionAlert(String title, String msg) {
			AlertDialog.Builder fail_alert = new AlertDialog.Builder(this);
			fail_alert
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
		
		// create instance of AsynchTask 
		private class AsyncTaskRunner extends AsyncTask<String, String, String> {

			APIExecutor apiExecutor ;
			private String resp;
			/**
			 * 0 means the request succeeded, 1 an APIHandlingException and 2 an IOException;
			 * onPostExecute reads it after doInBackground returns.
			 */
			int exception = 0;

			@Override
			protected String doInBackground(String... params) {
				apiExecutor = new APIExecutor(WriteToRussActivity.this);
				// call api with url,params as map and the handler for handling api
				// response
				Map<String, String> param = new LinkedHashMap<>();
				param.put(PARAM_DEVICE, PARAM_DEVICE_VALUE);
				param.put(PARAM_USERID, PrefrenceUtils.getUserName());
				param.put(PARAM_USERAGE, Utils.getAge());
				param.put(PARAM_QUES, mQues.getText().toString().trim());
				// Runs on the worker thread, which matters because getLocation may do a blocking
				// geocoder lookup.
				param.put(PARAM_CITY, getLocation());
				if(getArticleId() != null) {
					param.put(PARAM_ID, getArticleId());
				}
				try {
					apiExecutor.executeAndGet(NewsApiTypes.SEND_RUSS.url,
							param, new QuesHandler(WriteToRussActivity.this,
									NewsApiTypes.SEND_RUSS), APIExecutor.RequestType.GET);
				} catch (APIHandlingException e) {
					exception = 1;
					// dialogs must be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ExceptionAlert(getString(R.string.error), getString(R.string.parsing_error));
						}
					});
					e.printStackTrace();
				} catch (IOException e) {
					exception = 2;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
						}
					});
					e.printStackTrace();
				}
				return resp;
			}

			@Override
			protected void onPostExecute(String result) {
				// release apiExecutor after all is done
				apiExecutor.release();
				// After a caught exception only the progress goes: the error alert stays, with no
				// sound or confirmation dialog.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (exception != 0) {
					return;
				}
				
				if (PrefrenceUtils.isSoundOn()) {
					try {
						AssetFileDescriptor afd = getAssets().openFd("send.mp3");
						// reset returns the player to its idle state so a new data source can be
						// set on a later send.
						mp.reset();
						mp.setDataSource(afd.getFileDescriptor(),
								afd.getStartOffset(), afd.getLength());
						// The descriptor is closed right after setDataSource, which the player
						// allows once that call has returned.
						afd.close();
						mp.prepare();
						mp.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Not cancelable, so tapping the image is the only way out, and it finishes the
				// activity.
				Dialog russDialog = new Dialog(WriteToRussActivity.this,R.style.fullHeightDialog);
				russDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				russDialog.setContentView(R.layout.fragment_russ_dialog);
				russDialog.setCancelable(false);
				View v = russDialog.findViewById(R.id.imageview);
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				russDialog.show();
			}

		}
		private String getArticleId() {
			return mId;
		}	
		@Override
		protected void onStart() {
			super.onStart();
			// Connecting starts the callbacks; onConnected fills mLastLocation, and until then
			// getLocation sends "unknown".
			mGoogleApiClient.connect();
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			mp.release();
		}

		@Override
		protected void onStop() {
			super.onStop();
			// Disconnects only a connected client, since a connect started in onStart may still be
			// pending or may have failed.
			if (mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
			}
		}
	
		protected synchronized void buildGoogleApiClient() {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
			        .addConnectionCallbacks(this)
			        .addOnConnectionFailedListener(this)
			        .addApi(LocationServices.API)
			        .build();
		}
		private String getLocation() {
			// Kept when there is no location fix or when the geocoder throws.
			String loc = "unknown";
		    if(mLastLocation != null) {
				Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		    	try {
					// Asks for at most one address and uses its locality when it has one.
					List<Address> addresses = geocoder.getFromLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), 1);
					if (addresses.size() > 0 && addresses.get(0).getLocality() != null) {
						loc = addresses.get(0).getLocality();
					} else {
						// No address, or one without a locality: the coordinates, in the default
						// locale, e.g. "longitude:2.3522-lat:48.8566", or
						// "longitude:2,3522-lat:48,8566" under a comma-decimal locale.
						loc = String.format("longitude:%1$,.4f-lat:%2$,.4f", mLastLocation.getLongitude(), mLastLocation.getLatitude());
					}
				} catch (IOException e) {
					loc = "unknown";
					e.printStackTrace();
				}
		    }
		    
			try {
				// Encoded for use in the URL, so for example "Saint Denis" becomes "Saint+Denis",
				// while "unknown" passes through unchanged.
				loc = URLEncoder.encode(loc,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				loc = "AndroidEncodingError";
			}
			return loc;
		}

		@Override
		public void onConnected(Bundle connectionHint) {
	        // May be null when the fused provider has no recent fix, which getLocation treats as
	        // "unknown".
	        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
	                mGoogleApiClient);
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			
		}

		@Override
		public void onConnectionSuspended(int cause) {
			// Reconnects right away so that the location can still be refreshed after a
			// suspension.
			mGoogleApiClient.connect();
		}

}
