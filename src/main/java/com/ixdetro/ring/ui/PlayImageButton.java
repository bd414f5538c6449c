/*
 * Turns a click into play, pause or unPause on the attached listener, choosing by the icon the row
 * last set.
 */
package com.ixdetro.ring.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.ixdetro.ring.R;

/**
 * Play switch of a ring row. A click acts by the icon last set on it: pause_button (playing)
 * pauses, play_button_white (the expanded row, paused or finished) resumes, play_button plays.
 */
public class PlayImageButton extends ImageButton implements View.OnClickListener {

	public interface SwitchListner {
		void play();

		void pause();

		void unPause();
	}

	private SwitchListner switchListner;
	/**
	 * Last id passed to setImageResource; ImageButton keeps no readable resource id, so onClick
	 * compares against this, and an icon set through any other setter leaves it stale.
	 */
	private int imageResource;

	public PlayImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setSwitchListner(SwitchListner switchListner) {
		this.switchListner = switchListner;
	}

	@Override
	public void setImageResource(int resId) {
		imageResource = resId;
		super.setImageResource(resId);
	}

	@Override
	public void onClick(View v) {
		if (switchListner == null) {
			return;
		}
		if (imageResource == R.drawable.pause_button) {
			switchListner.pause();
		} else if (imageResource == R.drawable.play_button_white) {
			// Only this branch changes the icon itself; pause and play leave the icon to the
			// listener.
			setImageResource(R.drawable.pause_button);
			switchListner.unPause();
		} else {
			switchListner.play();
		}
	}
}
