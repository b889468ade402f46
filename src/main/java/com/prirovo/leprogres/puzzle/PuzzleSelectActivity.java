/*
 * Shows two puzzle pictures and turns the tapped one into a swap puzzle on a GridLayout. onCreate
 * either starts AsyncTaskRunner, which saves both picture addresses in preferences before
 * onPostExecute calls showImages, or calls showImages straight away. A tap loads the picture as a
 * Bitmap, and PictureListener passes it to startPuzzle. Each PuzzlePiece starts a drag through the
 * shared DragController on touch-down. On a successful drop it swaps its part and bitmap with the
 * target piece, and onDragEnd then asks isComplete, which compares each child's part with its
 * index in the board.
 */
package com.prirovo.leprogres.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.prirovo.leprogres.BaseActivity;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.api.APIExecutor;
import com.prirovo.leprogres.api.APIHandlingException;
import com.prirovo.leprogres.api.HtmlHandler;
import com.prirovo.leprogres.api.HtmlResponse;
import com.prirovo.leprogres.drag.DragController;
import com.prirovo.leprogres.drag.DragListener;
import com.prirovo.leprogres.drag.DragSource;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.SoundManager;
import com.prirovo.leprogres.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The puzzle: the edition's two pictures (edition -1 is the current one), the child picks one and
 * it is cut into shuffled pieces; dropping a piece on another swaps them, until every piece is in
 * its place.
 */
public class PuzzleSelectActivity extends BaseActivity implements View.OnClickListener,
		DragListener {

	/**
	 * Pieces per row and per column. 3 gives 9 pieces, and startPuzzle uses it both for the grid's
	 * column count and for cutting the bitmap.
	 */
	private static final int SIDE = 3;
	/**
	 * Read once in onCreate. It decides which URL AsyncTaskRunner fetches, and a missing extra
	 * gives -1.
	 */
	private int edition;
	private ImageView mImage1, mImage2;
	private GridLayout mBoard;
	/**
	 * One controller is shared by every piece on the board. It is built on mBoard, and each piece
	 * forwards its touch events to it.
	 */
	private DragController mDragController;
	/**
	 * Set in onDragStart so that onDragEnd can restore the same piece's opacity.
	 */
	private View mDragged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle_select);
		edition = getIntent().getIntExtra("edition", -1);
		findViewById(R.id.back).setOnClickListener(this);
		mImage1 = (ImageView) findViewById(R.id.puzzle_image1);
		mImage1.setOnClickListener(this);
		mImage2 = (ImageView) findViewById(R.id.puzzle_image2);
		mImage2.setOnClickListener(this);
		mBoard = (GridLayout) findViewById(R.id.puzzle_board);
		mDragController = new DragController(mBoard);
		mDragController.setDragListener(this);
		// Both sounds are loaded here, before startPuzzle and onDragEnd play them.
		SoundManager.getInstance(this).loadSound(SoundManager.Sounds.NEWSOMETIC_PUZZLE_SHAKE, R.raw.puzzle_shake);
		SoundManager.getInstance(this).loadSound(SoundManager.Sounds.NEWSOMETIC_PUZZLE_COMPLETE, R.raw.puzzle_complete);
		// Offline, the pictures kept from the last fetch are shown.
		if (Utils.isConnectingToInternet(this)) {
			new AsyncTaskRunner().execute();
		} else {
			showImages();
		}
	}

	private void showImages() {
		ImageLoader.getInstance().displayImage(PrefrenceUtils.getPuzzleImage1(), mImage1);
		ImageLoader.getInstance().displayImage(PrefrenceUtils.getPuzzleImage2(), mImage2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.puzzle_image1:
			// The thumbnail is not reused. The picture is loaded again as a Bitmap, and only a
			// completed load starts the puzzle.
			ImageLoader.getInstance().loadImage(PrefrenceUtils.getPuzzleImage1(), new PictureListener());
			break;
		case R.id.puzzle_image2:
			ImageLoader.getInstance().loadImage(PrefrenceUtils.getPuzzleImage2(), new PictureListener());
			break;
		}
	}

	private class PictureListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			startPuzzle(loadedImage);
		}
	}

	/**
	 * Cuts the picture into SIDE x SIDE pieces and lays them on the board in shuffled order.
	 */
	private void startPuzzle(Bitmap picture) {
		findViewById(R.id.puzzle_choice).setVisibility(View.GONE);
		mBoard.removeAllViews();
		mBoard.setColumnCount(SIDE);
		// Integer division drops the remainder. A 1000 x 800 picture gives 333 x 266 pieces,
		// leaving out 1 column and 2 rows of edge pixels.
		int w = picture.getWidth() / SIDE, h = picture.getHeight() / SIDE;
		// Each piece is a square of a quarter of the screen width (SIDE + 1 = 4), so a
		// 1080-pixel-wide screen gives 270-pixel pieces.
		int size = Utils.displayWidth(this) / (SIDE + 1);
		// order[place] is the part shown at that board place. Part p is the cell in row p / SIDE
		// and column p % SIDE, so part 5 is row 1, column 2.
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < SIDE * SIDE; i++) {
			order.add(i);
		}
		// Any permutation can come out, the solved one included.
		Collections.shuffle(order);
		for (int place = 0; place < SIDE * SIDE; place++) {
			int part = order.get(place);
			PuzzlePiece piece = new PuzzlePiece(this, part,
					Bitmap.createBitmap(picture, (part % SIDE) * w, (part / SIDE) * h, w, h));
			piece.setDragController(mDragController);
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			lp.width = size;
			lp.height = size;
			// Pieces are added in place order, so a child's index in mBoard is its place, which
			// isComplete relies on.
			mBoard.addView(piece, lp);
		}
		mBoard.setVisibility(View.VISIBLE);
		SoundManager.getInstance(this).playSound(SoundManager.Sounds.NEWSOMETIC_PUZZLE_SHAKE, 1f);
	}

	/**
	 * The puzzle is complete when the piece at each place of the board is the part of the picture
	 * that belongs there.
	 */
	boolean isComplete() {
		// An empty board, before any picture is picked, does not count as complete.
		if (mBoard.getChildCount() == 0) {
			return false;
		}
		for (int place = 0; place < mBoard.getChildCount(); place++) {
			// Each child is cast to PuzzlePiece, so the board must hold only pieces.
			if (((PuzzlePiece) mBoard.getChildAt(place)).part != place) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
		mDragged = (View) source;
		mDragged.setAlpha(0.6f);
	}

	@Override
	public void onDragEnd() {
		mDragged.setAlpha(1f);
		// This runs after every drag. Once the board is solved, allowDrag refuses new drags, so
		// the sound cannot be replayed by dragging again.
		if (isComplete()) {
			SoundManager.getInstance(this).playSound(SoundManager.Sounds.NEWSOMETIC_PUZZLE_COMPLETE, 1f);
		}
	}

	/**
	 * A piece of the picture; dropped on another piece, the two trade places.
	 */
	private class PuzzlePiece extends ImageView implements DragSource {
		/**
		 * The picture cell this piece currently shows. It moves together with the bitmap on a
		 * swap.
		 */
		private int part;
		private Bitmap bitmap;
		private DragController mController;

		PuzzlePiece(Context context, int part, Bitmap bitmap) {
			super(context);
			setScaleType(ScaleType.FIT_XY);
			setPadding(1, 1, 1, 1);
			show(part, bitmap);
		}

		private void show(int part, Bitmap bitmap) {
			this.part = part;
			this.bitmap = bitmap;
			setImageBitmap(bitmap);
		}

		@Override
		public boolean allowDrag() {
			// Once the puzzle is solved, no piece can be dragged, so the finished picture stays as
			// it is.
			return !isComplete();
		}

		@Override
		public void setDragController(DragController dragger) {
			mController = dragger;
		}

		@Override
		public void onDropCompleted(View target, boolean success) {
			// Both part and bitmap are traded, because isComplete reads part and the user sees
			// bitmap. The other piece's values are saved first because other.show overwrites them.
			if (success) {
				PuzzlePiece other = (PuzzlePiece) target;
				int otherPart = other.part;
				Bitmap otherBitmap = other.bitmap;
				other.show(part, bitmap);
				show(otherPart, otherBitmap);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touch-down starts the drag. Every event, the first one included, then goes to the
			// controller, and the controller's result is returned.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				mController.startDrag(this, this, null, 0);
			}
			return mController.onTouchEvent(event);
		}
	}

	private class AsyncTaskRunner extends AsyncTask<String, String, String> {

		APIExecutor apiExecutor;
		HtmlResponse puzzleRes;
		/**
		 * 0 means success, 1 a request or JSON failure, and 2 an I/O failure. onPostExecute picks
		 * its message from this value.
		 */
		int exception = 0;

		@Override
		protected String doInBackground(String... params) {
			apiExecutor = new APIExecutor(PuzzleSelectActivity.this);
			try {
				// The current edition's pictures come from the puzzle URL, a past edition's from
				// the past URL with its index.
				URI uri = URI.create(edition == -1 ? APIConstants.PUZZLE_URL
						: APIConstants.PUZZLE_PAST_URL + "?edition=" + edition);
				puzzleRes = (HtmlResponse) apiExecutor.executeAndGet(uri,
						new HtmlHandler(PuzzleSelectActivity.this, APIConstants.NewsApiTypes.NONE));
				// The body is parsed as a JSON object. If a key is missing, JSONException gives
				// case 1, after any address that was already saved.
				JSONObject images = new JSONObject(puzzleRes.html);
				PrefrenceUtils.savePuzzleImage1(images.getString("image1"));
				PrefrenceUtils.savePuzzleImage2(images.getString("image2"));
			} catch (APIHandlingException e) {
				exception = 1;
				e.printStackTrace();
			} catch (JSONException e) {
				exception = 1;
				e.printStackTrace();
			} catch (IOException e) {
				exception = 2;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. Success is the only case that calls showImages, while each
			// failure case shows an alert instead.
			apiExecutor.release();
			switch (exception) {
			case 0:
				showImages();
				break;
			case 1:
				ExceptionAlert(getString(R.string.error), getString(R.string.parsing_error));
				break;
			case 2:
				ExceptionAlert(getString(R.string.network_error),
						getString(R.string.low_network_error));
				break;
			}
		}
	}
}
