package com.prirovo.leprogres.ui;

import com.prirovo.leprogres.OpinionActivity;

/** Shows the "url" argument in a WebView: OpinionActivity's page fragment, getInstance included. */
public class WebviewFragment extends OpinionActivity.OpinionWebviewFragment {
}
