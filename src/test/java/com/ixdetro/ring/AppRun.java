/*
 * Launches the app on the Robolectric host and waits through the home feed and the splash page. It
 * then clicks each tab and prints the ring names or category titles that the tab's pager page
 * shows.
 */
package com.ixdetro.ring;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.ring.activity.MainActivity;
import com.ixdetro.ring.host.AppHost;
import com.ixdetro.ring.model.Ring;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on the Robolectric host: `mvn -q test -Dtest=AppRun`. Launches the splash,
 * follows it into the main screen and prints each tab with what its page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void start() throws Exception {
		AppHost.setUp();
		final MainActivity main = AppHost.launch().get();
		AppHost.waitFor("the home feed", () -> main.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		// Four seconds of simulated time let the splash page remove itself.
		AppHost.passTime(4000);
		for (int tab : new int[] {R.id.new_tv, R.id.hot_tv, R.id.cate_tv}) {
			TextView tabView = main.findViewById(tab);
			tabView.performClick();
			AppHost.waitFor("the page", () -> true);
			ViewPager pager = main.findViewById(R.id.mainpager);
			System.out.println("== " + tabView.getText());
			// FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
			// id>:<position>, which is how the current page's fragment is found.
			print(main.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.mainpager + ":" + pager.getCurrentItem())
					.getView());
		}
	}

	private static void print(View view) {
		// ListView is tested before ViewGroup because a ListView is a ViewGroup; its adapter items
		// are printed instead of its child views, and items that are not Rings are skipped.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof Ring) {
					System.out.println("  " + ((Ring) item).getName());
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view.getId() == R.id.category_title) {
			System.out.println("  " + ((TextView) view).getText());
		}
	}
}
