package com.prirovo.leprogres.ui;

public class BuyNowFragment extends BaseFragment {

    /**
     * The framework needs a public no-argument constructor to recreate fragments.
     */
    public BuyNowFragment() {
        // Required empty public constructor
    }

}
