/*
 * Hosts a DrawingFragment in R.id.container and adds it only on first creation, because after a
 * restore the fragment manager brings back the one already there.
 */
package com.prirovo.leprogres;

import android.os.Bundle;

import com.prirovo.leprogres.ui.DrawingFragment;

public class DrawingActivity extends BaseActivity {	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
	    super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_drawing);
		if (saveInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, DrawingFragment.getInstance(null), null).commit();
		}
	}

}
