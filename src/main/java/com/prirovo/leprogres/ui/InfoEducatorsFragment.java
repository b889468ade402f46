/*
 * Shows a page with About, FAQ and Legal buttons. Each button loads a bundled HTML asset into a
 * child WebviewFragment placed in R.id.container. mSelectedView tracks the highlighted button so
 * that each click can clear the old highlight before marking the new one.
 */
package com.prirovo.leprogres.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prirovo.leprogres.R;

public class InfoEducatorsFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Set to a button in onActivityCreated, and onClick depends on it being non-null.
	 */
	private View mSelectedView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_parent, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		Button btnAbout = (Button)getView().findViewById(R.id.btn_about);
		Button btnFaq = (Button)getView().findViewById(R.id.btn_faq);
        Button btnLegal = (Button)getView().findViewById(R.id.btn_legal);
       
        btnAbout.setOnClickListener(this);
        btnFaq.setOnClickListener(this);
        btnLegal.setOnClickListener(this);
       
        
        // About starts selected so that its highlight matches the page loaded below.
        mSelectedView = btnAbout;
        btnAbout.setSelected(true);
        
        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/parents1.html");
        getChildFragmentManager().beginTransaction().replace(R.id.container, WebviewFragment.getInstance(bundle), null).commit();
	}

	@Override
	public void onClick(View v) {
			
		Bundle bundle = new Bundle();
		// The old button is deselected first. A click on the already selected button still ends
		// with that button selected, because v is reselected afterwards.
		mSelectedView.setSelected(false);
		
		// Only the three buttons registered above use this listener, so one case always matches.
		switch(v.getId()){
		
			case R.id.btn_about :
				bundle.putString("url", "file:///android_asset/parents1.html");
				break;
				
			case R.id.btn_faq :
				bundle.putString("url", "file:///android_asset/parents2.html");
				break;
				
			case R.id.btn_legal :
				bundle.putString("url", "file:///android_asset/legal.html");
				break;
				
		}
		
		getChildFragmentManager().beginTransaction().replace(R.id.container, WebviewFragment.getInstance(bundle), null).commit();
		mSelectedView = v;
		mSelectedView.setSelected(true);
	}
}
