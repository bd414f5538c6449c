/*
 * Checks two custom widgets in a bare Robolectric activity. One is LoadMoreListView's load-more
 * callback and footer, driven by AppTestBase.drag scrolls. The other is PlayImageButton, whose
 * click calls the listener method chosen by the image resource it shows. Both tests record
 * callbacks as strings in the shared calls list.
 */
package com.ixdetro.ring.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import com.ixdetro.ring.AppTestBase;
import com.ixdetro.ring.R;
import com.ixdetro.ring.host.AppHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The load-more list and the play switch of a ring row. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final List<String> calls = new ArrayList<String>();

	@Test
	public void loadMoreAsksOncePerReachOfTheEnd() {
		LoadMoreListView list = new LoadMoreListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Collections.nCopies(40, "ring")));
		list.setOnLoadMoreListener(() -> calls.add("more"));
		activity.setContentView(list);
		View footer = list.findViewById(R.id.load_more_foot);
		// Runs the posted layout work; merely showing the list must ask for nothing.
		AppHost.passTime(100);
		assertEquals("layout asks for nothing", 0, calls.size());

		// A drag of -4000 reaches the end, asks once and shows the footer; a further -400 while
		// that load is open asks nothing.
		AppTestBase.drag(list, -4000);
		assertEquals(1, calls.size());
		assertEquals(View.VISIBLE, footer.getVisibility());
		AppTestBase.drag(list, -400);
		assertEquals("not while loading", 1, calls.size());

		// Completing hides the footer as INVISIBLE, not GONE; staying at the end is no new reach,
		// so only a drag back of 400 and then down again asks a second time.
		list.onLoadMoreComplete();
		assertEquals(View.INVISIBLE, footer.getVisibility());
		AppTestBase.drag(list, -400);
		assertEquals("no new reach", 1, calls.size());
		AppTestBase.drag(list, 400);
		AppTestBase.drag(list, -4000);
		assertEquals(2, calls.size());
	}

	@Test
	public void playSwitchActsByItsIcon() {
		PlayImageButton play = new PlayImageButton(activity, null);
		play.setSwitchListner(new PlayImageButton.SwitchListner() {
			@Override
			public void play() {
				calls.add("play");
			}

			@Override
			public void pause() {
				calls.add("pause");
			}

			@Override
			public void unPause() {
				calls.add("unPause");
			}
		});
		// play_button gives play, pause_button gives pause and play_button_white gives unPause;
		// after the last click the icon must be pause_button, read back from the shadow drawable's
		// resource id.
		play.setImageResource(R.drawable.play_button);
		play.performClick();
		play.setImageResource(R.drawable.pause_button);
		play.performClick();
		play.setImageResource(R.drawable.play_button_white);
		play.performClick();
		assertEquals("[play, pause, unPause]", calls.toString());
		assertEquals(R.drawable.pause_button, shadowOf(play.getDrawable()).getCreatedFromResId());
	}
}
