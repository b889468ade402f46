package com.prirovo.leprogres;

import android.os.Bundle;

import com.prirovo.leprogres.ui.SlideShowFragment;

/**
 * Hosts the article's slideshow; the fragment reads article_index and edition_index from the
 * intent's extras, and its close button finishes this activity.
 */
public class SlideshowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slideshow);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, SlideShowFragment.newInstance(getIntent().getExtras()), SlideShowFragment.TAG)
					.commit();
		}
	}
}
