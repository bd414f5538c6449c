/*
 * Base for ring-list screens with a header and a back button. initHeadView binds the header's left
 * button, right button and title, and subclasses set the title after calling it. The back button
 * removes the fragment. The load progress bar is hidden when data finishes. Playing a ring online
 * sets cleckPlay, and onDestroy then stops MainActivity's player, so leaving a list that never
 * played anything leaves playback alone.
 */
package com.ixdetro.ring.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetro.ring.R;
import com.ixdetro.ring.adapt.RingsListAdapt;
import com.ixdetro.ring.model.Ring;

/**
 * 带标题且带回退的抽象list界面
 */
public abstract class TitleRingListFragment extends RingListFragment {

    /**
     * Bundle key under which each subclass stores its own payload: a Category or a search string.
     * KEY carries the ring list.
     */
    protected static final String ACTION_KEY = "actionKey";
    /**
     * Header views bound in initHeadView and used by subclasses to set the title and icon.
     */
    protected ImageButton mainLeft;
    protected ImageButton mainRight;
    protected TextView mainTitle;
    /**
     * Set by playOnline and read in onDestroy. Nothing here clears it, so once a ring has played,
     * destroying the fragment stops the player.
     */
    protected boolean cleckPlay;
    private ProgressBar loadProgress;

    @Override
    protected String getUrl() {
        return null;
    }

    @Override
    protected void initHeadView(View view) {
        super.initHeadView(view);
        mainLeft = (ImageButton) view.findViewById(R.id.main_ib_left);
        mainRight = (ImageButton) view.findViewById(R.id.main_ib_right);
        mainTitle = (TextView) view.findViewById(R.id.main_title);
        mainLeft.setImageResource(R.drawable.top_back);

    }

    @Override
    public void initView(View view) {
        // Looked up before super.initView, so the bar is available when onDataFinish runs.
        loadProgress = (ProgressBar) view.findViewById(R.id.progressBar1);
        super.initView(view);
    }

    @Override
    public void initListener() {
        super.initListener();
        // Registered after the base listeners, so the back button removes this fragment from
        // MainActivity.
        mainLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().removeFragment();
            }
        });
    }

    @Override
    protected void playOnline(Ring ring, RingsListAdapt.ViewHolder viewHolder) {
        cleckPlay = true;
        super.playOnline(ring, viewHolder);
    }

    @Override
    protected void onDataFinish() {
        // The bar is hidden only while it is shown, so later calls to onDataFinish leave it gone.
        if (loadProgress.isShown()) {
            loadProgress.setVisibility(View.GONE);
        }
        super.onDataFinish();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        // Every titled list screen shares this layout with the header and progress bar.
        return inflater.inflate(R.layout.fg_title_ring_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only stops the player when this list started online playback.
        if (cleckPlay) {
            getMainActivity().stopPlayer();
        }
    }
}
