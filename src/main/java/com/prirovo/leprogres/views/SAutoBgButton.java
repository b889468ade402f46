package com.prirovo.leprogres.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that darkens its own background while pressed and fades it while disabled, so a
 * single image background still shows the button's state.
 */
public class SAutoBgButton extends Button {

	public SAutoBgButton(Context context) {
		super(context);
	}

	public SAutoBgButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SAutoBgButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (getBackground() == null) {
			return;
		}
		if (isPressed()) {
			getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			getBackground().clearColorFilter();
		}
		getBackground().setAlpha(isEnabled() ? 255 : 100);
	}
}
