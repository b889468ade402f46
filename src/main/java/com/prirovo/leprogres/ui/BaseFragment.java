/*
 * Base fragment that saves the host activity in onCreate for subclasses to use as a Context and to
 * finish.
 */
package com.prirovo.leprogres.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class BaseFragment extends Fragment{

    protected FragmentActivity sActivityInstance;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivityInstance = getActivity();
    }
}
