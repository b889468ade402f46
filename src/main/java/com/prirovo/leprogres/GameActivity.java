/*
 * Menu screen for three games of one edition. onCreate reads the edition (-1 when absent) and
 * position (0 when absent) from the launching intent, plays games.mp3 from assets when sound is
 * on, and starts an edition-count fetch when online. Each game button opens its own activity and
 * forwards edition; the mystery-word and date games also get edition_id and pos. The music player
 * lives exactly as long as the screen and is released in onDestroy.
 */
package com.prirovo.leprogres;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prirovo.leprogres.puzzle.PuzzleSelectActivity;
import com.prirovo.leprogres.utils.PrefrenceUtils;
import com.prirovo.leprogres.utils.Utils;

import java.io.IOException;

public class GameActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mDateGame, mMysteryGame, mPuzzleGame, mBack;
	private int edition, position;
	/**
	 * Created together with the activity even when sound is off, so onDestroy can release it
	 * without a null check.
	 */
	private MediaPlayer mp = new MediaPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		edition=getIntent().getIntExtra("edition", -1);
		position=getIntent().getIntExtra("pos", 0);

		mDateGame = (ImageView) findViewById(R.id.dategame_image);
		mDateGame.setOnClickListener(this);

		mMysteryGame = (ImageView) findViewById(R.id.mystery_image);
		mMysteryGame.setOnClickListener(this);

		mPuzzleGame = (ImageView) findViewById(R.id.puzzle_image);
		mPuzzleGame.setOnClickListener(this);

		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		if(PrefrenceUtils.isSoundOn()){
			try {
				AssetFileDescriptor afd = getAssets().openFd("games.mp3");
				// reset puts the player into its idle state so setDataSource may be called; the
				// descriptor's offset and length pick out the track inside the asset file.
				mp.reset();
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
				afd.close();
				// prepare runs synchronously; an IOException while opening or reading the asset is
				// only logged, and the screen stays silent.
				mp.prepare();
				mp.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		/*
		 * fetch the edition count
		 */
		if (Utils.isConnectingToInternet(sActivityInstance)) {
			// The inherited container id is set to the profile parent before the count fetch
			// starts.
			container = R.id.profileParent;
			new getEditionCount().execute();
		}
	}

	/**
	 * The music ends with the screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mp.release();
	}

	/**
	 * Click Events
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.puzzle_image:
			intent = new Intent(GameActivity.this,
					PuzzleSelectActivity.class);
			// The puzzle screen receives only the edition number, not edition_id or pos.
			intent.putExtra("edition", edition);
			startActivity(intent);
			break;

		case R.id.mystery_image:
			intent = new Intent(GameActivity.this,
					MystoryWordActivity.class);
			intent.putExtra("edition", edition);
			intent.putExtra("edition_id", getIntent().getStringExtra("edition_id"));
			intent.putExtra("pos",position);
			startActivity(intent);
			break;

		case R.id.dategame_image:

			 intent = new Intent(GameActivity.this,
					OnThisDateActivity.class);
			intent.putExtra("edition", edition);
			intent.putExtra("edition_id", getIntent().getStringExtra("edition_id"));
			intent.putExtra("pos",position);
			startActivity(intent);
			break;
		}
	}
}
