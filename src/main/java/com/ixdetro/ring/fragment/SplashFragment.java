/*
 * Splash screen: it shows a full-screen image and removes itself from MainActivity when a
 * four-second countdown ends or when the user taps anywhere on it. The countdown is created and
 * started on every onResume and cancelled on onPause, so after the app returns from the background
 * a fresh four-second wait begins. It makes no network requests, so its HTTP client is null, and
 * its page-analytics hook is overridden to do nothing.
 */
package com.ixdetro.ring.fragment;

import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetro.libary.http.AsyncHttpClient;
import com.ixdetro.libary.util.BitmapUtils;
import com.ixdetro.ring.R;
import com.ixdetro.ring.activity.MainActivity;

public class SplashFragment extends AbstractRingFragment<MainActivity> {
    private LinearLayout splash_root;
    private ImageView splash_image;
    /**
     * Replaced with a new timer on each onResume and cancelled in onPause.
     */
    private CountDownTimer splashCDT;

    @Override
    public void onResume() {
        // Starts the timer before super.onResume runs.
        startTimerCutDown();
        super.onResume();
    }

    @Override
    public void initView(View view) {
        splash_root = (LinearLayout) view.findViewById(R.id.splash_root);
        splash_image = (ImageView) view.findViewById(R.id.splash_image);
    }

    @Override
    public void initListener() {
        // Tapping the root dismisses the splash early. Any exception from the removal is caught
        // and printed rather than thrown out of the click handler.
        splash_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getMainActivity().removeFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void initData() {
        // Loads the splash drawable as a bitmap through BitmapUtils.
        splash_image.setImageBitmap(BitmapUtils.getBitmapByResid(context, R.drawable.splash));
    }

    /**
     * This screen makes no requests, so there is no client.
     */
    @Override
    public AsyncHttpClient getAsyncHttpClient() {
        return null;
    }

    @Override
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fg_splash, container, false);
    }

    private void startTimerCutDown() {
        // The countdown runs 4000 ms with 1000 ms ticks. onTick is empty, so only onFinish, which
        // removes the fragment, has an effect.
        splashCDT = new CountDownTimer(4 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                getMainActivity().removeFragment();
            }
        };
        splashCDT.start();
    }

    @Override
    public void onPause() {
        // Cancelling keeps onFinish from removing the fragment while it is paused. The null check
        // covers a pause before any timer exists.
        if (splashCDT != null) {
            splashCDT.cancel();
        }
        super.onPause();
    }

    @Override
    protected void initHeadView(View view) {
    }

    @Override
    public String getID() {
        return null;
    }

    @Override
    public String getPageName() {
        return "splash";
    }

    /**
     * Left empty, so no page analytic is sent for the splash.
     */
    @Override
    protected void sendPageAnalytic() {
    }
}
