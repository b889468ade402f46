/*
 * Shows the questions for one article of one edition, lets the reader answer them, stores the
 * answers in the content provider and submits them to the server. onActivityCreated starts an
 * async join query. onQueryComplete groups the rows into Question objects in quesList and binds a
 * QuesAnsAdapter. The adapter's rows write each choice or typed text straight into
 * question.user_answer. onPause saves those answers in the background, while the Done footer
 * checks that every question is answered before SubmitAnswersTask saves, posts and, on an "ok"
 * status, switches the list to marked mode.
 */
package com.prirovo.leprogres.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pagesuite.flowtext.FlowTextView;
import com.prirovo.leprogres.BaseActivity;
import com.prirovo.leprogres.DetailActivity;
import com.prirovo.leprogres.DetailFragment;
import com.prirovo.leprogres.NewsOMeticApplication;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.APIHandlingException;
import com.prirovo.leprogres.api.HtmlHandler;
import com.prirovo.leprogres.api.HtmlResponse;
import com.prirovo.leprogres.dialogs.QuestionDialogFragment;
import com.prirovo.leprogres.model.Answer;
import com.prirovo.leprogres.model.Question;
import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.utils.NotifyingAsyncQueryHandler;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for the query result through AsyncQueryListener and for Done-button clicks through
 * View.OnClickListener.
 */
public class QuestionFragment extends BaseFragment implements APIConstants,
		NotifyingAsyncQueryHandler.AsyncQueryListener, View.OnClickListener {

	private ProgressDialog progressDialog;
	ListView quesListView;
	/**
	 * Shared state: onQueryComplete refills it, the adapter reads it and mutates its Question
	 * objects, and saveData and createJson read it on background threads.
	 */
	private ArrayList<Question> quesList = new ArrayList<Question>();
	public static final String TAG = "QuesFragment";
	private View btnDone;
	/**
	 * Together with articleId, this keys the query, every answer update and the article update in
	 * showAnswers.
	 */
	private String editionId;
	private int articleId;
	private String text;

	/**
	 * The bundle must carry ARG_EDITION_ID, ARG_ARTICLE_INDEX and "articleText", which onCreate
	 * reads.
	 */
	public static QuestionFragment getInstance(Bundle args) {
		QuestionFragment quesFragment = new QuestionFragment();
		quesFragment.setArguments(args);
		return quesFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing article index falls back to 0.
		articleId = getArguments().getInt(ARG_ARTICLE_INDEX, 0);
		editionId = getArguments().getString(ARG_EDITION_ID);
		text = getArguments().getString("articleText");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_teachers_guide,
				container, false);
		view.setClickable(true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageView imgClose = (ImageView) getView().findViewById(R.id.back);
		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing assumes this fragment lives inside a parent fragment's child manager; it
				// removes itself there.
				getParentFragment().getChildFragmentManager()
						.beginTransaction().remove(QuestionFragment.this)
						.commit();

			}
		});
		TextView quesTxt = (TextView) getView().findViewById(R.id.quesTxt);
		// "articleText" is only used as a header suffix here, e.g. "Questions: " followed by the
		// article text.
		quesTxt.setText("Questions: " + text);
		quesListView = (ListView) getView().findViewById(R.id.listview);
		// The footer is added before any adapter is set, which older ListView versions require.
		// The Done button is then found inside that footer.
		quesListView
				.addFooterView(LayoutInflater.from(sActivityInstance).inflate(
						R.layout.e_question_done, quesListView, false));
		btnDone = quesListView.findViewById(R.id.done);
		btnDone.setOnClickListener(this);

		// Question_id is qualified with the Questions table name, matching the selection, because
		// the query joins questions with their answers.
		String[] projection = {
				"Questions.Question_id",
				"QuestionTEXT", "QuestionType", "UserInputAnswer", "Answer_id",
				"AnswerText", "IsCorrect" };
		NotifyingAsyncQueryHandler handler = new NotifyingAsyncQueryHandler(
				getActivity().getContentResolver(), this);
		// Token 102 is the only one onQueryComplete handles. The article id is passed as a string
		// because selection arguments are strings.
		handler.startQuery(102,
				null,
				NewsOMeticContract.Questions.CONTENT_QUES_JOIN_ANSWER,
				projection,
				"Questions.Edition_Id=? AND Questions.Article_id = ? ",
				new String[] { editionId, articleId + "" }, null);

	}

	@Override
	public void onPause() {
		super.onPause();
		// getCurrentFocus() can be null when nothing is focused; the resulting exception is caught
		// and only printed.
		try {
			InputMethodManager input = (InputMethodManager) sActivityInstance
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			input.hideSoftInputFromWindow(sActivityInstance.getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Answers are written back on every pause, so input survives leaving the screen without
		// pressing Done.
		new SaveAnswersTask().execute();
	}

	/**
	 * Only questions with a non-null answer are written, one provider update per question keyed by
	 * question, edition and article. A failing update is caught per question, so the rest are
	 * still saved.
	 */
	private void saveData() {
		if (quesList != null && quesList.size() > 0) {
			for (Question question : quesList) {
				{
					try {

						if (question.user_answer != null) {
							Log.e("answer",
									".........."
											+ question.user_answer);

							ContentValues values = new ContentValues();
							values.put("UserInputAnswer", question.user_answer);
							sActivityInstance
									.getContentResolver()
									.update(NewsOMeticContract.Questions.CONTENT_URI,
											values,
											"Question_id=? AND Edition_Id=? AND Article_id=?",
											new String[] {
													question.question_id,
													editionId, articleId + "" });

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Runs saveData off the main thread; its result is always null and unused.
	 */
	private class SaveAnswersTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			saveData();
			return null;
		}

		protected void onPostExecute(String result) {

		}

	}

	/**
	 * Redraws the list in marked mode and sets questions_available to "2" on the article row
	 * (matched by _id). onQueryComplete later uses that value, through the parent article's
	 * ques_avail, to reopen the list already marked.
	 */
	private void showAnswers() {
		quesListView.setAdapter(new QuesAnsAdapter(true));
		ContentValues values = new ContentValues();
		values.put("questions_available", "2");
		NewsOMeticApplication
				.getInstance()
				.getContentResolver()
				.update(NewsOMeticContract.Articles.CONTENT_URI,
						values,
						"Edition_Id=? AND _id = ? ",
						new String[] { editionId, articleId + "" });

	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (token == 102) {

			Question ques = null;
			Question lastQues = null;
			// Clearing first stops a repeated query from appending duplicate questions.
			quesList.clear();
			if (cursor.moveToFirst()) {

				do {
					// Each joined row carries one question plus one of its answers, so a Question
					// is built per row and then kept only if it starts a new group.
					ques = new Question();

					ques.question_id = cursor.getString(cursor
							.getColumnIndex("Question_id"));
					ques.question = cursor.getString(cursor
							.getColumnIndex("QuestionTEXT"));
					ques.type = cursor.getString(cursor
							.getColumnIndex("QuestionType"));

					ques.user_answer = cursor.getString(cursor
							.getColumnIndex("UserInputAnswer"));

					Answer ans = new Answer();
					ans.answer_id = cursor.getString(cursor
							.getColumnIndex("Answer_id"));
					ans.answer_text = cursor.getString(cursor
							.getColumnIndex("AnswerText"));
					ans.is_correct = cursor.getString(cursor
							.getColumnIndex("IsCorrect"));

					// Rows are joined per answer; group consecutive rows into one question
					if (lastQues == null
							|| !(lastQues.question_id.equals(ques.question_id))) {
						lastQues = ques;
						quesList.add(lastQues);
					}
					// For example, rows (Q1,A1), (Q1,A2), (Q2,A3) yield two questions holding two
					// answers and one answer. A row whose id matches the previous one only adds
					// its answer to lastQues.
					lastQues.addAns(ans);

				} while (cursor.moveToNext());
			}
			cursor.close();
			// The parent's article decides the mode: "2" means the answers were already sent, so
			// choices are shown marked and locked.
			if (((DetailFragment) getParentFragment()).getArticle().ques_avail
					.equals("2")) {
				quesListView.setAdapter(new QuesAnsAdapter(true));
			} else {
				quesListView.setAdapter(new QuesAnsAdapter(false));
			}

		}
	}

	/**
	 * Handles the Done footer: it hides the keyboard, then validates, then submits.
	 */
	@Override
	public void onClick(View v) {

		try {
			InputMethodManager input = (InputMethodManager) sActivityInstance
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			input.hideSoftInputFromWindow(sActivityInstance.getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The first question with a null or empty answer opens the reminder dialog and stops;
		// nothing is submitted until all are filled.
		for (Question question : quesList) {
			if (question.user_answer == null
					|| question.user_answer.length() < 1) {
				DialogFragment questionDialogFragment = new QuestionDialogFragment();
				questionDialogFragment.show(getChildFragmentManager(),
						"questiondialog");
				return;
			}
		}
		if (Utils.isConnectingToInternet(sActivityInstance)) {
			progressDialog = ProgressDialog.show(sActivityInstance, "",
					"Loading...");
			// The dialog cannot be cancelled, and onPostExecute dismisses it whether the request
			// succeeds or fails.
			progressDialog.setCancelable(false);
			new SubmitAnswersTask().execute();
		} else {
			((BaseActivity) sActivityInstance).ExceptionAlert(
					getString(R.string.network_error),
					getString(R.string.low_network_error));

		}
	}

	/**
	 * resp holds the server "status" field. exception records the failure kind for onPostExecute:
	 * 1 for APIHandlingException, 2 for IOException, and 0 otherwise, including a JSON parse
	 * failure.
	 */
	private class SubmitAnswersTask extends AsyncTask<String, String, String> {
		private String resp;
		APIExecutor apiExecutor;
		int exception = 0;

		@Override
		protected String doInBackground(String... params) {
			// Answers are saved locally before posting, so they persist even if the request fails.
			saveData();
			String json = createJson();
			Log.e("JSON", "............."
					+ createJson());
			apiExecutor = new APIExecutor(sActivityInstance);
			Map<String, String> param = new LinkedHashMap<String, String>();
			param.put(PARAM_AUTH_TOKEN, PrefrenceUtils.getLoginToken());
			// The whole answers JSON travels as a single POST field named "question_id", next to
			// the auth token; LinkedHashMap keeps that field order.
			param.put("question_id", json);
			try {
				HtmlResponse response = (HtmlResponse) apiExecutor
						.executeAndGet(APIConstants.NewsApiTypes.ANSWER.url, param,
								new HtmlHandler(sActivityInstance,
										APIConstants.NewsApiTypes.ANSWER),
								APIExecutor.RequestType.POST);

				if (response != null) {
					JSONObject obj = new JSONObject(response.html);
					// resp stays null when the response is null, has no "status", or fails to
					// parse; onPostExecute treats null as failure.
					resp = obj.optString("status", null);
				}
			} catch (APIHandlingException e) {
				e.printStackTrace();
				exception = 1;

			} catch (IOException e) {
				e.printStackTrace();
				exception = 2;
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// The executor is released on success and on every caught failure path.
				apiExecutor.release();
			}

			return resp;

		}

		protected void onPostExecute(String result) {
			if (progressDialog != null && progressDialog.isShowing()) {

				progressDialog.dismiss();
			}
			// Only the exact status "ok" counts as success. It locks the Done button, switches to
			// marked mode and tells the parent fragment and the activity that the questions were
			// sent.
			if (result != null && result.equals("ok")) {
				showAnswers();
				Log.v("SubmitAnswer", "Answers submitted successfully");
				btnDone.setBackgroundResource(R.drawable.btn_question_sent);
				btnDone.setEnabled(false);
				((DetailFragment) getParentFragment()).saveQuesState();
				((DetailActivity) sActivityInstance).disableQuesState();
			} else {
				Log.e("SubmitAnswer", "Sending answers failed");
				((BaseActivity) sActivityInstance).ExceptionAlert(
						QuestionFragment.this.getString(R.string.error),
						QuestionFragment.this
								.getString(R.string.answer_submit_error));

			}
			// This runs after the success/failure branch, so an API or network failure shows the
			// generic submit error and then a second, more specific alert.
			switch (exception) {
			case 1:

				((BaseActivity) sActivityInstance).ExceptionAlert(
						getString(R.string.error),
						getString(R.string.parsing_error));

				break;

			case 2:

				((BaseActivity) sActivityInstance).ExceptionAlert(
						getString(R.string.network_error),
						getString(R.string.low_network_error));

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Builds e.g. {"answers":[{"question_id":"7","type":"multi","option_id":"12"}]}. option_id
	 * holds the chosen answer_id for "multi" questions and the typed text otherwise. org.json
	 * drops a key whose value is null, so an unanswered question loses option_id.
	 */
	private String createJson() {
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		for (int i = 0; i < quesList.size(); i++) {
			JSONObject ansObj = new JSONObject();
			try {
				ansObj.put("question_id", quesList.get(i).question_id);
				ansObj.put("type", quesList.get(i).type);
				ansObj.put("option_id", quesList.get(i).user_answer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArr.put(ansObj);

		}
		try {

			jsonObj.put("answers", jsonArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();

	}

	/**
	 * isSent selects marked mode: inputs are disabled, correct options turn green and a wrong
	 * chosen option turns red.
	 */
	public class QuesAnsAdapter extends BaseAdapter {
		boolean isSent = false;

		public QuesAnsAdapter(boolean isSent) {
			this.isSent = isSent;
		}

		@Override
		public int getCount() {
			return quesList.size();
		}

		@Override
		public Question getItem(int position) {
			// Positions past the list, such as the footer's, return null instead of throwing.
			return position < quesList.size() ? quesList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Two view types are declared but every item reports type 0. getView ignores convertView
		 * anyway and inflates a fresh row each time.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			final Question question = getItem(position);

			// Only type "multi" gets the radio layout; any other type, or a null question, gets
			// the free-text layout.
			if (question != null && question.type.equals("multi")) {

				view = LayoutInflater.from(sActivityInstance).inflate(
						R.layout.e_ques_choice, null);

			} else {

				view = LayoutInflater.from(sActivityInstance).inflate(
						R.layout.e_ques_text, null);
			}
			TextView quesNo = (TextView) view.findViewById(R.id.ques_no);

			FlowTextView flowTextView = (FlowTextView) view
					.findViewById(R.id.quesCont);

			if (question != null) {

				// Question numbers are 1-based: position 0 shows "1".
				quesNo.setText("" + (position + 1));
				int dimensionInPixel = getResources().getDimensionPixelSize(
						R.dimen.error_text_size);
				flowTextView.setTextSize(dimensionInPixel);
				flowTextView.setText("\n" + question.question);
				flowTextView.invalidate();
			}

			if (question != null && question.type.equals("multi")) {
				final RadioButton radio1 = (RadioButton) view
						.findViewById(R.id.radio1);
				final RadioButton radio2 = (RadioButton) view
						.findViewById(R.id.radio2);
				final RadioButton radio3 = (RadioButton) view
						.findViewById(R.id.radio3);
				final RadioButton radio4 = (RadioButton) view
						.findViewById(R.id.radio4);

				// At most four options are shown, mapped by index to radio1..radio4; answers past
				// the fourth fall to default and are not displayed.
				for (int i = 0; i < question.answerList.size(); i++) {
					switch (i) {
					case 0:
						radio1.setVisibility(View.VISIBLE);

						radio1.setText("" + question.answerList.get(0).answer_text);
						break;
					case 1:
						radio2.setVisibility(View.VISIBLE);
						radio2.setText("" + question.answerList.get(1).answer_text);
						break;
					case 2:
						radio3.setVisibility(View.VISIBLE);
						radio3.setText("" + question.answerList.get(2).answer_text);
						break;
					case 3:
						radio4.setVisibility(View.VISIBLE);
						radio4.setText("" + question.answerList.get(3).answer_text);
						break;
					default:
						break;
					}

				}
				// Checks the radio whose answer_id equals the stored answer, testing indexes 0 to
				// 3 in order. Each size test guards the get() that follows it.
				if (question.user_answer != null
						&& question.answerList.size() > 0
						&& question.user_answer
								.equals(question.answerList.get(0).answer_id)) {
					radio1.setChecked(true);

					// In marked mode a chosen option with is_correct "0" is painted red. Correct
					// options are painted green below, so the two never overlap on one radio.
					if (isSent && question.answerList.get(0).is_correct.equals("0")) {
						radio1.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.check_red, 0, 0, 0);
						radio1.setTextColor(getResources().getColor(
								R.color.color_red));
					}

				} else if (question.user_answer != null
						&& question.answerList.size() > 1
						&& question.user_answer
								.equals(question.answerList.get(1).answer_id)) {
					radio2.setChecked(true);
					if (isSent && question.answerList.get(1).is_correct.equals("0")) {

						radio2.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.check_red, 0, 0, 0);
						radio2.setTextColor(getResources().getColor(
								R.color.color_red));
					}

				} else if (question.user_answer != null
						&& question.answerList.size() > 2
						&& question.user_answer
								.equals(question.answerList.get(2).answer_id)) {
					radio3.setChecked(true);
					if (isSent && question.answerList.get(2).is_correct.equals("0")) {

						radio3.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.check_red, 0, 0, 0);
						radio3.setTextColor(getResources().getColor(
								R.color.color_red));
					}

				} else if (question.user_answer != null
						&& question.answerList.size() > 3
						&& question.user_answer
								.equals(question.answerList.get(3).answer_id)) {
					radio4.setChecked(true);

					if (isSent && question.answerList.get(3).is_correct.equals("0")) {
						radio4.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.check_red, 0, 0, 0);
						radio4.setTextColor(getResources().getColor(
								R.color.color_red));
					}
				}
				if (isSent) {
					radio1.setEnabled(false);
					radio2.setEnabled(false);
					radio3.setEnabled(false);
					radio4.setEnabled(false);

					// Every option with is_correct "1" is painted green, whether or not it was
					// chosen, so the reader sees the right answer.
					for (int i = 0; i < question.answerList.size(); i++) {
						if (question.answerList.get(i).is_correct.equals("1")) {
							switch (i) {
							case 0:
								radio1.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.check_green, 0, 0, 0);
								radio1.setTextColor(getResources().getColor(
										R.color.color_green));
								break;
							case 1:
								radio2.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.check_green, 0, 0, 0);
								radio2.setTextColor(getResources().getColor(
										R.color.color_green));
								break;
							case 2:
								radio3.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.check_green, 0, 0, 0);
								radio3.setTextColor(getResources().getColor(
										R.color.color_green));
								break;
							case 3:
								radio4.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.check_green, 0, 0, 0);
								radio4.setTextColor(getResources().getColor(
										R.color.color_green));
								break;
							default:
								break;
							}
						}

					}

				}

				// The four radios are unchecked by hand in each click handler, giving
				// single-choice behaviour. The chosen answer_id is stored on the Question, so it
				// survives row re-creation and reaches saveData and createJson.
				radio1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						radio1.setChecked(true);
						if (radio1.isChecked()) {
							radio2.setChecked(false);
							radio3.setChecked(false);
							radio4.setChecked(false);

						}
						question.user_answer = question.answerList.get(0).answer_id;
					}
				});
				radio2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						radio2.setChecked(true);
						if (radio2.isChecked()) {

							radio1.setChecked(false);
							radio3.setChecked(false);
							radio4.setChecked(false);

						}
						question.user_answer = question.answerList.get(1).answer_id;
					}
				});
				radio3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						radio3.setChecked(true);
						if (radio3.isChecked()) {
							radio2.setChecked(false);
							radio1.setChecked(false);
							radio4.setChecked(false);

						}
						question.user_answer = question.answerList.get(2).answer_id;
					}
				});
				radio4.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						radio4.setChecked(true);
						if (radio4.isChecked()) {
							radio2.setChecked(false);
							radio3.setChecked(false);
							radio1.setChecked(false);

						}
						question.user_answer = question.answerList.get(3).answer_id;
					}
				});

			} else {
				final EditText editText = (EditText) view
						.findViewById(R.id.editText);

				// In marked mode the typed answer stays visible but cannot be edited.
				if (isSent)
					editText.setEnabled(false);
				if (question.user_answer != null) {
					Log.e("ANS EDIT", "......." + question.user_answer);

					// The saved text is restored before the watcher is attached, so the restore
					// does not fire onTextChanged.
					editText.setText(question.user_answer);
				}

				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// The full current text is stored on every change. Clearing the field
						// stores "", which onClick treats as unanswered.
						question.user_answer = s.toString();

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

			}

			return view;

		}
	}
}
