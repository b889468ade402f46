/*
 * Hosts a drawing pad whose tool and colour buttons configure a DrawView and whose send button
 * submits the drawing. Sending needs a drawing and a network connection, and then opens a dialog.
 * When 20 or more .jpg files are already in local storage, that dialog offers to open the user
 * screen instead of keeping a local copy. send renders the view to a bitmap and uploads it as a
 * Parse file. Once the file URL is known, a loader calls the drawing-submit API with user,
 * edition, article and city values. A Google API client connected between onStart and onStop
 * records the last known location, which the request turns into a city name.
 */
package com.prirovo.leprogres.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;
import com.prirovo.leprogres.BaseActivity;
import com.prirovo.leprogres.HomeActivity;
import com.prirovo.leprogres.NewsOMeticApplication;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.UserActivity;
import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.APIHandlingException;
import com.prirovo.leprogres.api.HtmlHandler;
import com.prirovo.leprogres.api.HtmlResponse;
import com.prirovo.leprogres.utils.FileStorage;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.Utils;
import com.prirovo.leprogres.views.DrawView;
import com.prirovo.leprogres.views.SAutoBgButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows drawing pad.
 */
public class DrawingFragment extends BaseFragment implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<String>,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "DrawingFragment";
	/**
	 * Used both to start the submit loader and to destroy it after its result, so each send issues
	 * a fresh request.
	 */
	private int ID_DRAWING_SUBMIT_LOADER = 99;
	/**
	 * Ids of the selected colour and tool buttons, which the click handlers use to clear the
	 * previous highlight; they start as black and pencil, matching the buttons selected in
	 * onActivityCreated.
	 */
	private int mSelectedColorViewId = R.id.color_black;
	private DrawView mDrawingView;
	private View mBtnUndo;
	private int mSelectedObjectId = R.id.btn_pencil;
	/**
	 * Set from the uploaded Parse file's URL before the submit loader starts; onCreateLoader reads
	 * it to build the request.
	 */
	private String mDrawingImageUrl;
	private ProgressDialog mProgressDialog;
	/**
	 * mContext is set in onActivityCreated and mLastLocation in onConnected; both are static so
	 * the static getLocation used by DrawingSubmitTask can read them, and each new fragment
	 * overwrites them.
	 */
	private static Context mContext;
	private static String mId;
	/**
	 * One player serves every send sound: onLoadFinished resets it before each playback and
	 * onDestroy releases it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	// Google Api client.
	protected GoogleApiClient mGoogleApiClient;
	// Location Object.
	protected static Location mLastLocation;
	

	/**
	 * Creates new instance.
	 */
	public static DrawingFragment getInstance(Bundle args) {
		DrawingFragment drawingFragment = new DrawingFragment();
		drawingFragment.setArguments(args);
		return drawingFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_drawing, container,
				false);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The application context builds the Google API client and the Geocoder, so neither holds
		// the activity.
		mContext = this.getActivity().getApplicationContext();

		View view = getView();

		// Black and pencil start selected to match the initial values of mSelectedColorViewId and
		// mSelectedObjectId.
		view.findViewById(R.id.color_black).setSelected(true);
		view.findViewById(R.id.color_black).setOnClickListener(mColorListener);
		view.findViewById(R.id.color_blue).setOnClickListener(mColorListener);
		view.findViewById(R.id.color_green).setOnClickListener(mColorListener);
		view.findViewById(R.id.color_orange).setOnClickListener(mColorListener);
		view.findViewById(R.id.color_red).setOnClickListener(mColorListener);
		view.findViewById(R.id.color_yellow).setOnClickListener(mColorListener);

		view.findViewById(R.id.btn_send).setOnClickListener(mSendBtnListener);
		view.findViewById(R.id.btn_pencil).setSelected(true);
		view.findViewById(R.id.btn_pencil).setOnClickListener(this);
		view.findViewById(R.id.btn_marker).setOnClickListener(this);
		view.findViewById(R.id.btn_paint_bucket).setOnClickListener(this);
		view.findViewById(R.id.btn_brush).setOnClickListener(this);
		view.findViewById(R.id.btn_eraser).setOnClickListener(this);

		mBtnUndo = view.findViewById(R.id.btn_undo);
		mBtnUndo.setOnClickListener(mUndoBtnListener);
		// Undo starts disabled, as nothing has been drawn yet.
		mBtnUndo.setEnabled(false);

		mDrawingView = (DrawView) view.findViewById(R.id.drawView);
		mDrawingView.setUndoButton(mBtnUndo);
		mDrawingView.setDrawingFragment(this);
		
		View imgClose = getView().findViewById(R.id.img_close);
		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sActivityInstance.finish();
			}
		});
		View imgHome = getView().findViewById(R.id.img_home);
		imgHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(sActivityInstance, HomeActivity.class);
				// CLEAR_TOP removes the activities above an existing HomeActivity in the task, so
				// that instance comes to the front.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				sActivityInstance.startActivity(intent);
			}
		});
		// The client is only built here; onStart, which runs after onActivityCreated, connects it.
		buildGoogleApiClient();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pencil:
			mDrawingView.setDrawingObject(DrawView.DrawingObject.PENCIL);
			break;
		case R.id.btn_marker:
			mDrawingView.setDrawingObject(DrawView.DrawingObject.MARKER);
			break;
		case R.id.btn_paint_bucket:
			mDrawingView.setDrawingObject(DrawView.DrawingObject.PAINT_BUCKET);
			break;
		case R.id.btn_brush:
			mDrawingView.setDrawingObject(DrawView.DrawingObject.BRUSH);
			break;
		case R.id.btn_eraser:
			mDrawingView.setDrawingObject(DrawView.DrawingObject.ERASOR);
			break;
		}
		// Clears the old tool's highlight before marking the clicked one, so only one tool is
		// selected; mSelectedObjectId then remembers it for the next click.
		getView().findViewById(mSelectedObjectId).setSelected(false);
		v.setSelected(true);
		mSelectedObjectId = v.getId();
	}

	private View.OnClickListener mColorListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Starts at the same value as the black case, so an unmatched id still draws in black.
			int colorCode = 0xFF000000;
			switch (v.getId()) {
			case R.id.color_black:
				colorCode = 0xFF000000;
				break;
			case R.id.color_orange:
				colorCode = 0xFFFF9B17;
				break;
			case R.id.color_green:
				colorCode = 0xFF00FF00;
				break;
			case R.id.color_red:
				colorCode = 0xFFFF0000;
				break;
			case R.id.color_yellow:
				colorCode = 0xFFFFFF00;
				break;
			case R.id.color_blue:
				colorCode = 0xFF4BBEF7;
				break;
			}
			// Same single-selection handling as the tools, after which the chosen value goes to
			// the DrawView.
			getView().findViewById(mSelectedColorViewId).setSelected(false);
			v.setSelected(true);
			mSelectedColorViewId = v.getId();
			mDrawingView.setDrawingColor(colorCode);
		}
	};

	private View.OnClickListener mUndoBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mDrawingView.undoDrawingOperation();
		}
	};

	private View.OnClickListener mSendBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// An empty pad sends nothing. listFiles returns null when the folder is missing or
			// unreadable, and that is treated like having fewer than 20 files: 20 saved drawings
			// give sendDailog(1), and 19 give sendDailog(0).
			if (mDrawingView.isDrawSomething()) {
				File folder = new File(FileStorage.getLOCATION());
				File[] files = folder.listFiles(new FilenameFilter() {
					public boolean accept(File file, String name) {
						return name.contains(".jpg");
					}
				});
				if (Utils.isConnectingToInternet(sActivityInstance)) {
					if (files == null)
						sendDailog(0);
					else if (files.length >= 20)
						sendDailog(1);
					else
						sendDailog(0);
				} else
					((BaseActivity) sActivityInstance).ExceptionAlert(
							getString(R.string.network_error),
							getString(R.string.low_network_error));
			}
		}
	};

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// The URL is read when the loader is created, so the loader must start only after the
		// upload callback has set mDrawingImageUrl.
		return new DrawingSubmitTask(sActivityInstance, mDrawingImageUrl);
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String result) {
		// The dialog shown by send is closed whatever the result.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		Log.i(TAG, "Submit response " + result);
		// A failed request comes back as one of the task's error strings: the pad then stays open
		// with the drawing and the error is shown.
		if (result != null && !result.equals(getString(R.string.parsing_error))
				&& !result.equals(getString(R.string.network_error))) {
			// On success the sound plays only when sound is enabled, and a failed sound load is
			// only logged; the activity finishes in both cases.
			if (PrefrenceUtils.isSoundOn()) {
				try {
					AssetFileDescriptor afd = sActivityInstance.getAssets()
							.openFd("send.mp3");

					// reset returns the shared player to idle so setDataSource can be called again
					// on a later send.
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					// The descriptor can be closed once setDataSource has taken it, before
					// prepare.
					afd.close();
					mMediaPlayer.prepare();
					mMediaPlayer.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			sActivityInstance.finish();
		} else if (result != null) {
			((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.error), result);
		}
		// Destroying the loader drops its cached response; otherwise a later initLoader with this
		// id would reuse the loader and redeliver the old result instead of submitting again.
		getLoaderManager().destroyLoader(ID_DRAWING_SUBMIT_LOADER);
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// reset then release; any exception is only logged so teardown goes on.
			mMediaPlayer.reset();
			mMediaPlayer.release();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * Creates a bitmap of the drawing and uploads to server as image.
	 */
	private void send(final boolean saveToMemory) {
		if (mDrawingView.isDrawSomething()) {
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				mProgressDialog = new ProgressDialog(sActivityInstance);
				mProgressDialog.setCancelable(false);
				mProgressDialog
						.setMessage(getString(R.string.message_wait_submitting_drawing));
				mProgressDialog.show();
			}

			// Lays the view out at its measured size so the drawing cache is built with those
			// dimensions.
			mDrawingView.layout(0, 0, mDrawingView.getMeasuredWidth(),
					mDrawingView.getMeasuredHeight());
			mDrawingView.setDrawingCacheEnabled(true);
			mDrawingView.buildDrawingCache();
			final Bitmap picture = mDrawingView.getDrawingCache();
			if (picture != null) {

				// With saveToMemory, a copy is written to local storage under a name made from the
				// current time in milliseconds plus .jpg.
				if (saveToMemory)
					FileStorage.createFileImage(picture,
							+System.currentTimeMillis() + ".jpg");
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				// Quality 100; the Parse file name is taken from the clock again, so it can differ
				// from the local copy's name.
				picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
				byte[] jpegData = jpeg.toByteArray();

				if (jpegData != null) {
					final ParseFile file = new ParseFile(System
							.currentTimeMillis() + ".jpg", jpegData);
					file.saveInBackground(new SaveCallback() {

						@Override
						public void done(ParseException e) {
							// On an upload error no submit happens, and the dialog is dismissed
							// only while the fragment still has a view.
							if (e != null) {
								e.printStackTrace();
								if (mProgressDialog != null
										&& getView() != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							} else {
								mDrawingImageUrl = file.getUrl();
								System.out.println("FILE URL " + mDrawingImageUrl);
								// After a successful upload the bitmap and drawing cache are
								// released, and the submit loader starts only while the fragment
								// is visible.
								picture.recycle();
								if (mDrawingView != null) {
									mDrawingView.destroyDrawingCache();
									if (isVisible() && mDrawingImageUrl != null) {
										getLoaderManager().initLoader(
												ID_DRAWING_SUBMIT_LOADER, null,
												DrawingFragment.this);
									}
								}
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Runs one drawing-submit request off the main thread and caches the response string. Being
	 * static, it reaches fragment data only through the url argument and the static getLocation
	 * and getArticleId. context must be an Activity, because the edition and article values come
	 * from its intent.
	 */
	private static class DrawingSubmitTask extends
			AsyncTaskLoader<String> implements APIConstants {

		private String response = null;
		private String url;
		private Context context;

		public DrawingSubmitTask(Context context, String url) {
			super(context);
			this.url = url;
			this.context = context;
		}

		@Override
		protected void onStartLoading() {
			// A cached response is delivered again at once when loading restarts; a new request
			// runs only when none is cached or the content changed.
			if (response != null) {
				deliverResult(response);
			}
			if (takeContentChanged() || response == null) {
				forceLoad();
			}
		}

		@Override
		public String loadInBackground() {
			APIExecutor executor = new APIExecutor(getContext());

			Map<String, String> params = new HashMap<String, String>();
			try {

				params.put(PARAM_AGE, Utils.getAge());
				params.put(PARAM_USER_F_NAME, PrefrenceUtils.getUserName());
				params.put(PARAM_IMAGE_URL, url);
				// Edition comes from the hosting activity's intent extra.
				params.put(
						PARAM_EDITION,
						((Activity) context).getIntent().getStringExtra(
								ARG_EDITION_ID));
				// getLocation may call the Geocoder, a blocking lookup, which this background
				// thread can afford.
				params.put(PARAM_CITY, getLocation());
				if (getArticleId() != null)
					params.put(PARAM_ID, getArticleId());
				// -1 is the default for a missing extra, so the article index is sent only when
				// the intent carries one.
				if (((Activity) context).getIntent().getIntExtra(
						ARG_ARTICLE_INDEX, -1) != -1)
					params.put(PARAM_ARTICLE, Integer
							.toString(((Activity) context).getIntent()
									.getIntExtra(ARG_ARTICLE_INDEX, -1)));
				// The result is the html field of the HtmlResponse from HtmlHandler;
				// onLoadFinished treats any string other than the two error messages as success.
				response = ((HtmlResponse) executor.executeAndGet(
						NewsApiTypes.DRAWING_SUBMIT.url, params,
						new HtmlHandler(getContext(),
								NewsApiTypes.DETAIL_COVER_SLIDESHOW),
						APIExecutor.RequestType.GET)).html;
			} catch (APIHandlingException exp) {
				exp.printStackTrace();
				// Failures become the localized error strings that onLoadFinished compares against
				// to tell failure from success.
				response = NewsOMeticApplication.getInstance().getString(
						R.string.parsing_error);
			} catch (IOException e) {
				e.printStackTrace();
				response = NewsOMeticApplication.getInstance().getString(
						R.string.network_error);
			} finally {
				// The executor is released on every path, including failures.
				executor.release();
			}
			return response;
		}
	}

	protected synchronized void buildGoogleApiClient() {
		// Builds, without connecting, a location services client with this fragment as both the
		// connection and the failure listener.
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(
						this).addApi(LocationServices.API).build();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Connects on every start; onConnected then stores the last known location.
		mGoogleApiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();

		}
	}

	private static String getArticleId() {
		return mId;
	}

	private static String getLocation() {
		// Gives a URL-encoded city. It is "unknown" with no location or when the geocoder throws,
		// and otherwise the first address's locality. For example, longitude 4.83512 and latitude
		// 45.76404 without a locality give "longitude:4.8351-lat:45.7640" in an English locale,
		// since the format uses the default locale's separators, which is encoded as
		// "longitude%3A4.8351-lat%3A45.7640".
		String city = "unknown";
		if (mLastLocation != null) {
			Geocoder geocoder = new Geocoder(mContext, Locale
					.getDefault());
			List<Address> addresses;
			try {
				addresses = geocoder.getFromLocation(mLastLocation.getLatitude(),
						mLastLocation.getLongitude(), 1);
				// An address without a town falls back to the coordinates.
				if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
					city = addresses.get(0).getLocality();
				} else {
					city = String.format("longitude:%1$,.4f-lat:%2$,.4f",
							mLastLocation.getLongitude(), mLastLocation.getLatitude());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			city = URLEncoder.encode(city, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			city = "AndroidEncodingError";
		}
		return city;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Null when no location is known yet, in which case getLocation sends "unknown".
		mLastLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects right after a suspension.
		mGoogleApiClient.connect();
	}

	/**
	 * A failed connection leaves mLastLocation as it was, so the city falls back as getLocation
	 * describes.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	

	/**
	 * With limit 0, "yes" saves a local copy and uploads. With limit 1, "yes" opens tab 4 of
	 * UserActivity without sending. "No" always uploads without saving.
	 */
	private void sendDailog(final int limit) {
		final Dialog dialog = new Dialog(sActivityInstance,
				R.style.fullHeightDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_send_draw);
		// Cancelable, so closing it with back sends nothing.
		dialog.setCancelable(true);
		SAutoBgButton yesBtn = (SAutoBgButton) dialog
				.findViewById(R.id.btn_yes);
		SAutoBgButton noBtn = (SAutoBgButton) dialog.findViewById(R.id.btn_no);
		yesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (limit == 0)
					send(true);
				else {
					Intent intent = new Intent(sActivityInstance,
							UserActivity.class);
					// UserActivity receives currentTab 4 through its intent, and the drawing stays
					// unsent on this path.
					intent.putExtra("currentTab", 4);
					sActivityInstance.startActivity(intent);
				}
			}
		});
		noBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				send(false);
			}
		});
		dialog.show();
	}

}
