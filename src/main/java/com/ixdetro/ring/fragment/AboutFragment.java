/*
 * Shows the about screen: a header with a back button and title, the app's version name, and a
 * button that opens the Umeng feedback screen. initHeadView and initView bind the views,
 * initListener wires the two clicks, and initData fills in the version text. The page reports
 * itself as "about" with a null ID and a null HTTP client, so the page send that the base class
 * runs in onCreate gets no client.
 */
package com.ixdetro.ring.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdetro.libary.http.AsyncHttpClient;
import com.ixdetro.libary.util.ConfigUtils;
import com.ixdetro.ring.R;
import com.ixdetro.ring.activity.MainActivity;
import com.umeng.fb.FeedbackAgent;

public class AboutFragment extends AbstractRingFragment<MainActivity> {


    private Button feedbackButton;
    private TextView verison;

    protected ImageButton mainLeft;

    protected TextView mainTitle;

    @Override
    public void initView(View view) {
        feedbackButton = (Button) view.findViewById(R.id.about_fback);
        verison = (TextView) view.findViewById(R.id.about_version);
    }

    @Override
    protected void initHeadView(View view) {
        mainLeft = (ImageButton) view.findViewById(R.id.main_ib_left);
        mainLeft.setImageResource(R.drawable.top_back);
        mainTitle = (TextView) view.findViewById(R.id.main_title);
        mainTitle.setText(R.string.about);
    }

    @Override
    public void initListener() {
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new FeedbackAgent is built from the fragment's context on each click, and it
                // launches the library's own feedback activity.
                FeedbackAgent agent = new FeedbackAgent(context);
                agent.startFeedbackActivity();
            }
        });
        mainLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back removes this fragment through the main activity rather than finishing the
                // activity.
                getMainActivity().removeFragment();
            }
        });
    }

    @Override
    public void initData() {
        // The about_version string resource is a format pattern, and its placeholder receives the
        // installed version name.
        verison.setText(String.format(getString(R.string.about_version), ConfigUtils.getVersionName(context)));
    }

    @Override
    public AsyncHttpClient getAsyncHttpClient() {
        // AbstractRingFragment.sendPageAnalytic passes this null to SendUtil.sendPage for this
        // page.
        return null;
    }

    @Override
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fg_about, container, false);
    }

    @Override
    public String getPageName() {

        return "about";
    }

    @Override
    public String getID() {
        return null;
    }

}
