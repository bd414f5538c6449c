/*
 * Lists ringtones found on the device, plays them inline, and lets the user set a ringtone or
 * delete its file. A LocalRingsLoader started in initView fills the rings list. initData builds
 * the adapter over that list, starts a once-a-second progress updater and handles row actions. The
 * MediaPlayer and the playing row's ViewHolder are held by MainActivity, so this fragment reads
 * and replaces them there rather than keeping its own. Play, pause, set and delete are logged as
 * events by URL-encoded ring name, and the stored events are sent when the fragment is destroyed.
 */
package com.ixdetro.ring.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetro.libary.http.AsyncHttpClient;
import com.ixdetro.ring.R;
import com.ixdetro.ring.activity.MainActivity;
import com.ixdetro.ring.adapt.LocalRingListAdapt;
import com.ixdetro.ring.adapt.RingsListAdapt;
import com.ixdetro.ring.analysis.AnalysisEventManager;
import com.ixdetro.ring.analysis.SendUtil;
import com.ixdetro.ring.loader.LocalRingsLoader;
import com.ixdetro.ring.model.Ring;
import com.ixdetro.ring.util.RingsUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LocalRingListFragment extends AbstractRingFragment<MainActivity> implements
        LoaderManager.LoaderCallbacks<List<Ring>> {

    protected static final String KEY = "key";

    protected static final int LIMIT = 50;

    private ListView listView;

    private LocalRingListAdapt adapt;

    protected ImageButton mainLeft;

    private ProgressBar loadProgress;

    protected ImageButton mainRight;

    protected TextView mainTitle;

    /**
     * Set once this fragment starts playback. destoryPlay stops the activity's player only when
     * this flag is set.
     */
    protected boolean cleckPlay;

    private Handler playHanlder;

    private Runnable playRunnable;

    /**
     * One list object is kept for the fragment's whole life. onLoadFinished and the delete handler
     * change its contents in place.
     */
    private List<Ring> rings = new ArrayList<Ring>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View view) {
        listView = (ListView) view.findViewById(R.id.rings_listview);
        loadProgress = (ProgressBar) view.findViewById(R.id.progressBar1);
        // Results arrive in onLoadFinished. The loader id is LocalRingsLoader.ID and no arguments
        // are passed.
        getLoaderManager().initLoader(LocalRingsLoader.ID, null, this);
    }

    @Override
    protected void initHeadView(View view) {
        mainLeft = (ImageButton) view.findViewById(R.id.main_ib_left);
        mainRight = (ImageButton) view.findViewById(R.id.main_ib_right);
        mainTitle = (TextView) view.findViewById(R.id.main_title);
        mainLeft.setImageResource(R.drawable.top_back);
        mainTitle.setText(R.string.localring);
        mainRight.setImageResource(R.drawable.top_more);
    }

    @Override
    public void initListener() {
        mainLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().removeFragment();
            }
        });
        mainRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "more" button opens the about screen on the back stack.
                getMainActivity().addFragmentAddStack(new AboutFragment());
            }
        });
    }

    @Override
    public void initData() {
        // This Handler handles no messages and only schedules playRunnable, on the looper of the
        // thread that runs initData.
        playHanlder = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            };
        };
        // 每秒刷新当前播放条目的进度
        playRunnable = new Runnable() {
            @Override
            public void run() {
                MediaPlayer player = getMainActivity().getPlayingPlayer();
                RingsListAdapt.ViewHolder lastViewHolder = getMainActivity().getPlayViewHolder();
                if (lastViewHolder != null) {
                    if (player != null) {
                        // Skips the update once position equals duration. For example, duration
                        // 30000 and position 12000 set max 30000 and progress 12000.
                        if (player.getDuration() != player.getCurrentPosition()) {
                            lastViewHolder.playProgress.setMax(player.getDuration());
                            lastViewHolder.playProgress.setProgress(player.getCurrentPosition());
                        }
                    }
                }
                // Reposts itself whether or not any row is playing, so the loop keeps running
                // until destoryPlay removes it.
                playHanlder.postDelayed(this, 1000);
            }
        };
        playHanlder.post(playRunnable);

        adapt = new LocalRingListAdapt(context, R.layout.fg_ring_list_item, rings);

        // addHeaderView is called before setAdapter, which older Android releases require.
        View headView = inflater.inflate(R.layout.list_head, null);
        listView.addHeaderView(headView);
        listView.setAdapter(adapt);

        adapt.setItemClickListenr(new RingsListAdapt.ItemClickListenr() {

            // Tapping a row body does nothing here.
            @Override
            public void click(Ring ring, int position, RingsListAdapt.ViewHolder viewHolder) {

            }

            @Override
            public void clickSecondTextView(final Ring ring, int position, RingsListAdapt.ViewHolder viewHolder,
                    TextView downRing) {
                // The deletion is logged when the delete action is tapped, before the user
                // confirms or cancels.
                AnalysisEventManager.setEventShareToPrefs(LocalRingListFragment.this,
                        AnalysisEventManager.E.delete, URLEncoder.encode(ring.getName()), getID());
                new AlertDialog.Builder(context)
                        .setTitle(R.string.tip)
                        .setMessage(String.format(getString(R.string.del_tip), ring.getName()))
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The file is deleted first. Then the playing row is
                                        // detached and playback stopped before the item leaves the
                                        // list; destoryPlay also cancels the progress runnable,
                                        // which is posted again for the next ring played.
                                        // DEFAULT_LAST clears the remembered play position.
                                        RingsUtil.deleteRing(context, ring.getSavedPath());
                                        getMainActivity().setPlayViewHolder(null);
                                        destoryPlay();
                                        playHanlder.post(playRunnable);
                                        rings.remove(ring);
                                        adapt.setLastPlayPosition(RingsListAdapt.DEFAULT_LAST);
                                        adapt.notifyDataSetChanged();
                                    }

                                }).setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
            }

            @Override
            public void loadPlayItem(RingsListAdapt.ViewHolder viewHolder) {
                // Shows the pause icon when the activity's player is playing, then records this
                // holder as the playing row so progress updates reach it.
                MediaPlayer player = getMainActivity().getPlayingPlayer();
                if (player != null) {
                    if (player.isPlaying()) {
                        viewHolder.play.setImageResource(R.drawable.pause_button);
                    }
                }
                getMainActivity().setPlayViewHolder(viewHolder);
            }

            @Override
            public void clickPlay(Ring ring, int position, RingsListAdapt.ViewHolder viewHolder,
                    ImageButton playButton) {
                AnalysisEventManager.setEventShareToPrefs(LocalRingListFragment.this,
                        AnalysisEventManager.E.play, URLEncoder.encode(ring.getName()), getID());
                playLocal(ring, viewHolder);
            }

            @Override
            public void clickUnPause(Ring ring, int position, RingsListAdapt.ViewHolder viewHolder,
                    ImageButton playButton) {
                // Resumes the activity's player and shows this row's progress bar again.
                getMainActivity().unPausePlayer();
                viewHolder.playProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void clickSetRing(Ring ring, int position, RingsListAdapt.ViewHolder viewHolder,
                    TextView setRing) {
                AnalysisEventManager.setEventShareToPrefs(LocalRingListFragment.this,
                        AnalysisEventManager.E.set, URLEncoder.encode(ring.getName()), getID());
                // Opens the set-ringtone dialog for this ring. The tag is null, so the dialog
                // cannot be found later by tag.
                RingSetDialogFragment dialogFragment = RingSetDialogFragment.newInstance(ring);
                dialogFragment.show(getFragmentManager(), null);
            }

            @Override
            public void clickStop(Ring ring, int position, RingsListAdapt.ViewHolder viewHolder,
                    ImageButton playButton) {
                getMainActivity().stopPlayer();
            }

            @Override
            public void clickPause(Ring ring, int position, RingsListAdapt.ViewHolder viewHolder,
                    ImageButton playButton) {
                // Pause is logged before the activity's player is paused.
                AnalysisEventManager.setEventShareToPrefs(LocalRingListFragment.this,
                        AnalysisEventManager.E.pause, URLEncoder.encode(ring.getName()), getID());
                getMainActivity().pausePlayer();
            }

        });

    }

    /**
     * When a different row starts, the previous row returns to its idle look: play icon, with no
     * loading spinner, action layout or progress bar. If the two rows come from different
     * adapters, the old adapter's remembered play position is also cleared. The new row then gets
     * its action layout animated in and becomes the activity's playing holder.
     */
    private void resetViewHolder(RingsListAdapt.ViewHolder lastviewHolder,
            RingsListAdapt.ViewHolder currenctviewHolder) {
        if (lastviewHolder != null) {
            if (lastviewHolder != currenctviewHolder) {
                lastviewHolder.play.setImageResource(R.drawable.play_button);

                lastviewHolder.loadingImage.setAnimation(null);
                lastviewHolder.loadingImage.setVisibility(View.GONE);
                lastviewHolder.set_Layout.setAnimation(null);
                lastviewHolder.set_Layout.setVisibility(View.GONE);
                lastviewHolder.playProgress.setVisibility(View.GONE);
                if (currenctviewHolder.adapt != lastviewHolder.adapt) {
                    lastviewHolder.adapt.setLastPlayPosition(RingsListAdapt.DEFAULT_LAST);
                }
            }
        }

        addAnimation(currenctviewHolder);

        getMainActivity().setPlayViewHolder(currenctviewHolder);
    }

    private void addAnimation(final RingsListAdapt.ViewHolder viewHolder) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The set and second buttons stay invisible while the action layout slides in, and
                // reappear when the animation ends.
                viewHolder.setRing.setVisibility(View.INVISIBLE);
                viewHolder.secondTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewHolder.setRing.setVisibility(View.VISIBLE);
                viewHolder.secondTextView.setVisibility(View.VISIBLE);
            }

        });
        // The animation runs only if the action layout is not already showing, so replaying the
        // same row does not animate it again.
        if (!viewHolder.set_Layout.isShown()) {
            viewHolder.set_Layout.setAnimation(animation);
            viewHolder.set_Layout.setVisibility(View.VISIBLE);
        }
    }

    private void playLocal(Ring ring, RingsListAdapt.ViewHolder viewHolder) {
        cleckPlay = true;
        // Rows are reset and any current playback is stopped before this file is opened.
        resetViewHolder(getMainActivity().getPlayViewHolder(), viewHolder);
        getMainActivity().stopPlayer();
        String savePath = ring.getSavedPath();
        // The saved path also becomes the ring's temporary path before playback.
        ring.setTempSavePath(savePath);
        File file = new File(savePath);
        if (file != null) {
            // If the file is missing, nothing plays, but the row has already been reset and
            // animated, and its icon stays on play.
            if (file.exists()) {
                boolean result = play(file);
                if (result) {
                    viewHolder.play.setImageResource(R.drawable.pause_button);
                    viewHolder.playProgress.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private boolean play(File file) {
        // MainActivity.play reports whether playback started, and only then is the player given a
        // completion listener.
        boolean result = getMainActivity().play(file);
        if (result) {
            MediaPlayer player = getMainActivity().getPlayingPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // getActivity returns null once the fragment is detached, so a completion
                    // after leaving changes nothing. The row updated is whichever holder is
                    // playing when playback ends.
                    if (getMainActivity() != null) {
                        if (getMainActivity().getPlayViewHolder() != null) {
                            getMainActivity().getPlayViewHolder().play
                                    .setImageResource(R.drawable.play_button_white);
                            getMainActivity().getPlayViewHolder().playProgress
                                    .setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
        return result;
    }

    @Override
    public AsyncHttpClient getAsyncHttpClient() {
        return getMainActivity().getClient();
    }

    @Override
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fg_local_ring_list, container, false);
    }

    @Override
    public void onDestroy() {
        // These steps run before super.onDestroy, while the activity is still reachable for
        // stopping playback and supplying the client.
        destoryPlay();
        // Sends the stored analytics events with the activity's HTTP client.
        SendUtil.sendEvent(context, getAsyncHttpClient());
        super.onDestroy();
    }

    private void destoryPlay() {
        // Removing the callback ends the progress loop. The delete handler posts it again right
        // after calling this.
        playHanlder.removeCallbacks(playRunnable);
        if (cleckPlay) {
            getMainActivity().stopPlayer();
        }
    }

    @Override
    public Loader<List<Ring>> onCreateLoader(int id, Bundle args) {
        return new LocalRingsLoader(context);
    }

    @Override
    public void onLoadFinished(Loader<List<Ring>> loader, List<Ring> data) {
        loadProgress.setVisibility(View.GONE);
        // A null result only hides the progress bar and keeps the current list.
        if (data != null) {
            // The list is refilled in place, not replaced, so it stays the same object the adapter
            // was built with.
            rings.clear();
            rings.addAll(data);
            adapt.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Ring>> loader) {

    }

    @Override
    public String getPageName() {
        return "local";
    }

    @Override
    public String getID() {
        return null;
    }
}
