/*
 * Shows a paged list of rings fetched as JSON from a URL that each subclass supplies, and plays a
 * ring in place from a saved or cached file, by streaming, or after downloading it. The first
 * rings come from the fragment arguments, and more pages are requested when the list reaches its
 * end, until a short page marks the list as finished. Playback state lives on MainActivity: the
 * player and the view holder of the row now playing. The fragment reads that holder to decide
 * which row shows progress, which download may go on, and which row goes back to idle when another
 * starts. A runnable repeats every 300 ms to copy the player position into the playing row's
 * progress bar until onDestroy removes it.
 */
package com.ixdetro.ring.fragment;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.libary.http.AsyncHttpClient;
import com.ixdetro.libary.http.FileAsyncHttpResponseHandler;
import com.ixdetro.libary.http.JsonHttpResponseHandler;
import com.ixdetro.libary.ui.AbsLoadMoreListView;
import com.ixdetro.libary.util.FileUtils;
import com.ixdetro.libary.util.StorageUtils;
import com.ixdetro.ring.R;
import com.ixdetro.ring.activity.MainActivity;
import com.ixdetro.ring.adapt.RingsListAdapt;
import com.ixdetro.ring.adapt.RingsListAdapt.ItemClickListenr;
import com.ixdetro.ring.adapt.RingsListAdapt.ViewHolder;
import com.ixdetro.ring.analysis.AnalysisEventManager;
import com.ixdetro.ring.manager.StorageManager;
import com.ixdetro.ring.model.Ring;
import com.ixdetro.ring.task.DownRingTask;
import com.ixdetro.ring.ui.LoadMoreListView;
import com.ixdetro.ring.util.JsonResolve;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public abstract class RingListFragment
		extends AbstractRingFragment<MainActivity> {

	/**
	 * Bundle key under which the first rings arrive; onCreate reads a parcelable ArrayList from
	 * it.
	 */
	protected static final String KEY = "key";
	private static final String TAG = "ring_play";

	/**
	 * Page size; a response with fewer rings than this ends paging.
	 */
	protected static final int LIMIT = 50;

	private RingsListAdapt adapt;

	private LoadMoreListView listView;

	/**
	 * Offset of the next page: it starts at the number of rings passed in and grows by LIMIT after
	 * each full page.
	 */
	protected int SKIP = 0;

	private Runnable playRunnable;

	private Handler playHanlder;

	private Animation roundAnimation;

	/**
	 * Backing list shared with the adapter; it is only appended to, and each append is followed by
	 * notifyDataSetChanged.
	 */
	private List<Ring> rings = new ArrayList<Ring>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a list under KEY, or addAll fails on null; with 20 rings passed
		// in, SKIP starts at 20.
		ArrayList<Ring> initialRings = getArguments().getParcelableArrayList(
				KEY);
		rings.addAll(initialRings);
		SKIP = rings.size();
	}

	@Override
	public void initView(View currentView) {
		listView = (LoadMoreListView) currentView
				.findViewById(R.id.rings_listview);
	}

	@Override
	protected void initHeadView(View currentView) {

	}

	@Override
	public void initListener() {
		listView.setOnLoadMoreListener(new AbsLoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The tag "false" is set by loadNewRingData after a short page, so the footer is
				// closed without another request.
				if (listView.getTag() != null
						&& listView.getTag().equals("false")) {
					listView.onLoadMoreComplete();
				} else {
					loadNewRingData(SKIP, LIMIT);
				}

			}
		});

	}

	@Override
	public void initData() {
		// Has no messages of its own and is used only to schedule playRunnable on the thread that
		// created it.
		playHanlder = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};

		// Periodically updates the progress bar of the item being played
		playRunnable = new Runnable() {

			@Override
			public void run() {
				MediaPlayer player = getMainActivity()
						.getPlayingPlayer();
				ViewHolder lastViewHolder = getMainActivity()
						.getPlayViewHolder();
				if (lastViewHolder != null) {
					if (player != null) {
						// Leaves the bar untouched once the position equals the duration.
						if (player.getDuration() != player.getCurrentPosition()) {
							lastViewHolder.playProgress.setMax(player
									.getDuration());
							lastViewHolder.playProgress.setProgress(player
									.getCurrentPosition());
						}
					}

				}
				// Reschedules itself even when nothing is playing, so the loop runs until
				// onDestroy removes it.
				playHanlder.postDelayed(this, 300L);
			}
		};

		playHanlder.post(playRunnable);

		roundAnimation = AnimationUtils
				.loadAnimation(context, R.anim.loading);
		roundAnimation.setInterpolator(new LinearInterpolator());

		adapt = new RingsListAdapt(context, R.layout.fg_ring_list_item,
				rings);
		// The header is added before setAdapter, which older ListView versions require.
		View headView = inflater.inflate(R.layout.list_head, null);
		listView.addHeaderView(headView);
		listView.setAdapter(adapt);
		loadNewRingData(SKIP, LIMIT);
		adapt.setItemClickListenr(new ItemClickListenr() {
			@Override
			public void click(Ring ring, int position, ViewHolder holder) {

			}

			@Override
			public void clickSecondTextView(Ring ring, int position,
					ViewHolder holder, TextView view) {

				AnalysisEventManager.setEventShareToPrefs(
						RingListFragment.this,
						AnalysisEventManager.E.down, ring.getFid(),
						getID());

				new DownRingTask(getMainActivity(), ring)
						.execute();

			}

			@Override
			public void clickSetRing(Ring ring, int position, ViewHolder holder,
					TextView view) {

				AnalysisEventManager.setEventShareToPrefs(
						RingListFragment.this,
						AnalysisEventManager.E.set, ring.getFid(),
						getID());

				RingSetDialogFragment dialogFragment = RingSetDialogFragment
						.newInstance(ring);
				dialogFragment.show(getFragmentManager(), null);

			}

			@Override
			public void clickStop(Ring ring, int position, ViewHolder holder,
					ImageButton btn) {
				getMainActivity().stopPlayer();
			}

			@Override
			public void clickPause(Ring ring, int position, ViewHolder holder,
					ImageButton btn) {

				AnalysisEventManager.setEventShareToPrefs(
						RingListFragment.this,
						AnalysisEventManager.E.pause, ring.getFid(),
						getID());

				getMainActivity().pausePlayer();
			}

			@Override
			public void clickUnPause(Ring ring, int position, ViewHolder holder,
					ImageButton btn) {

				getMainActivity().unPausePlayer();
				holder.playProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void clickPlay(Ring ring, int position, ViewHolder holder,
					ImageButton btn) {

				AnalysisEventManager.setEventShareToPrefs(
						RingListFragment.this,
						AnalysisEventManager.E.play, ring.getFid(),
						getID());

				playOnline(ring, holder);

			}

			// Rows are recycled, so the holder is registered again as the playing one, the pause
			// icon is restored if the player is running, and the spinner is restarted if this
			// row's download is still running.
			@Override
			public void loadPlayItem(ViewHolder holder) {

				MediaPlayer player = getMainActivity()
						.getPlayingPlayer();
				if (player != null) {
					if (player.isPlaying()) {
						holder.play.setImageResource(R.drawable.pause_button);
					}
				}
				getMainActivity().setPlayViewHolder(holder);

				if (holder.downing) {
					holder.play.setVisibility(View.GONE);
					if (!holder.loadingImage.isShown()) {
						holder.loadingImage.setVisibility(View.VISIBLE);
					}
					holder.loadingImage.startAnimation(roundAnimation);
				}
			}
		});
	}

	private void resetViewHolder(ViewHolder lastviewHolder,
			ViewHolder currenctviewHolder) {

		// The old row goes back to idle only when it is a different holder; the adapter's last
		// play position is reset only when the two rows belong to different adapters, such as
		// another list fragment. Registering the new holder afterwards is what makes downloads
		// started for older rows stop.
		if (lastviewHolder != null && lastviewHolder != currenctviewHolder) {
			lastviewHolder.play.setVisibility(View.VISIBLE);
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
		addAnimation(currenctviewHolder);
		getMainActivity().setPlayViewHolder(currenctviewHolder);
	}

	private void addAnimation(final ViewHolder viewHolder) {
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.push_left_out);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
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

		// Only attached when the layout is not shown yet, so pressing play again on the same row
		// does not replay the slide; setRing and secondTextView stay hidden while it runs.
		if (!viewHolder.set_Layout.isShown()) {
			viewHolder.set_Layout.setAnimation(animation);
			viewHolder.set_Layout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Resets rows and stops the current player first, then looks for the saved file and falls back
	 * to the temp file; a ring named "a/b.mp3" is looked up as b.mp3.ring in the rings folder,
	 * then in the temp folder.
	 */
	protected void playOnline(Ring ring, final ViewHolder holder) {

		resetViewHolder(getMainActivity().getPlayViewHolder(), holder);
		getMainActivity().stopPlayer();
		final String tempsavePath = getTempSavePath(ring);
		String savePath = getSavePath(ring);
		ring.setTempSavePath(tempsavePath);

		File file = new File(savePath);
		if (!file.exists()) {
			file = new File(tempsavePath);
		}
		// If a local file exists but will not play, control falls through to streaming or
		// downloading.
		if (file != null && file.exists()) {
			boolean result = play(file);
			if (result) {
				holder.play
				.setImageResource(R.drawable.pause_button);
				holder.playProgress.setVisibility(View.VISIBLE);
				return;
			}
		}

		// Without an SD card the URL is handed straight to the player; otherwise the ring is
		// downloaded to the temp path first.
		if (!StorageUtils.hasSD()) {
			play(ring.getDurl());
		} else {
			getMainActivity().getClient().get(context, ring.getDurl(),
					new FileAsyncHttpResponseHandler(context, tempsavePath) {

						@Override
						public void onStart() {
							super.onStart();
							// The downing flag lets loadPlayItem restore the spinner if the row is
							// rebound while the download runs.
							holder.downing = true;
							holder.play.setVisibility(ImageView.GONE);
							if (!holder.loadingImage.isShown()) {
								holder.loadingImage
										.setVisibility(View.VISIBLE);
							}
							holder.loadingImage
									.startAnimation(roundAnimation);
						};

						@Override
						public void onFinish() {
							super.onFinish();
							holder.downing = false;
							holder.loadingImage.setAnimation(null);
							holder.loadingImage.setVisibility(View.GONE);
							holder.play.setVisibility(ImageView.VISIBLE);
						}

						@Override
						public void onInterrupt() {
							holder.loadingImage.setAnimation(null);
							holder.loadingImage.setVisibility(View.GONE);
							holder.play.setVisibility(ImageView.VISIBLE);
							holder.play.setImageResource(R.drawable.play_button);
							super.onInterrupt();
						}

						// Interrupting the worker thread once another row has become the playing
						// one leads to onInterrupt, which puts the play icon back.
						@Override
						protected void sendProgressMessage(int bytesWritten,
								int bytesTotal) {
							// Abort the download once another item has become the playing one
							if (getMainActivity().getPlayViewHolder() != holder) {
								Thread.currentThread().interrupt();
							}
							super.sendProgressMessage(bytesWritten, bytesTotal);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								File file) {

							// getMainActivity is null once the fragment is detached; playback
							// starts only if this row is still the current one.
							if (getMainActivity() != null
									&& getMainActivity().getPlayViewHolder() == holder) {
								holder.play
										.setImageResource(R.drawable.pause_button);
								holder.playProgress.setVisibility(View.VISIBLE);
								play(file);
							} else {
								holder.play
										.setImageResource(R.drawable.play_button);
								holder.playProgress.setVisibility(View.GONE);
							}

						}



						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, File file) {
							// The partial file is deleted; the toast appears only for the current
							// row, and a null pointer from a detached fragment is reported to
							// analytics with the activity and holder.
							try {
								FileUtils.deleteFile(file);
								if (getMainActivity().getPlayViewHolder() == holder) {
									Toast.makeText(context,
											R.string.play_ring_fail,
											Toast.LENGTH_SHORT).show();
								}

								holder.play
										.setImageResource(R.drawable.play_button);
							} catch (NullPointerException e) {
								MobclickAgent.onError(
										context,
										String.format("%s  %s",
												getMainActivity(), holder));
								e.printStackTrace();
							}

						}
					});
		}
	}

	private boolean play(File file) {
		return play(file.getAbsolutePath());
	}

	/**
	 * On success a completion listener is attached that resets whichever row is current when
	 * playback ends, not necessarily the one that started it.
	 */
	private boolean play(String path) {
		boolean result = getMainActivity().play(path);
		if (result) {
			MediaPlayer player = getMainActivity()
					.getPlayingPlayer();
			player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (getMainActivity() != null
							&& getMainActivity().getPlayViewHolder() != null) {
						getMainActivity()
								.getPlayViewHolder().play
								.setImageResource(R.drawable.play_button_white);
						getMainActivity().getPlayViewHolder().playProgress
								.setVisibility(View.GONE);
					}
				}
			});
		}
		return result;

	}

	/**
	 * A null ring name is formatted as "null", giving null.ring in the temp folder.
	 */
	private String getTempSavePath(Ring ring) {
		return String.format("%s%s%s.ring", StorageManager.getInstance()
				.getRingTempDir(), File.separator, getFileName(ring));
	}

	private String getSavePath(Ring ring) {
		return String.format("%s%s%s.ring", StorageManager.getInstance()
				.getRingsDir(), File.separator, getFileName(ring));
	}

	/**
	 * Keeps only the last path part, so "x/y.mp3" becomes "y.mp3".
	 */
	private static String getFileName(Ring ring) {
		String name = ring.getName();
		return name == null ? null : new File(name).getName();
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
		return inflater.inflate(R.layout.fg_ring_list, container, false);
	}

	/**
	 * A full page moves SKIP forward: with SKIP 0 and 50 rings back, SKIP becomes 50; with 12
	 * back, the tag is set to "false" and SKIP stays. onFinish runs after success or failure and
	 * closes the load-more footer.
	 */
	private void loadNewRingData(int skip, int limit) {
		getMainActivity().getClient().get(
				context,
				getUrl(),
				new JsonHttpResponseHandler<ArrayList<Ring>>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawResponse, ArrayList<Ring> response) {
						if (response != null) {
							rings.addAll(response);
							adapt.notifyDataSetChanged();
							int now = response.size();

							if (LIMIT > now) {
								listView.setTag("false");
							} else {
								SKIP += LIMIT;
							}

							// Only an empty first page with no rings passed in counts as no data.
							if (SKIP == 0 && now == 0) {
								onNoData();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String responseBody,
							ArrayList<Ring> errorResponse) {
						// Any failure, including on a later page, is reported as no data.
						onNoData();
					};

					@Override
					protected ArrayList<Ring> parseResponse(String responseBody)
							throws Throwable {
						return JsonResolve.getRings(responseBody);
					}

					@Override
					public void onFinish() {
						onDataFinish();
						listView.onLoadMoreComplete();
						super.onFinish();
					};
				});
	}

	protected abstract String getUrl();

	protected void onNoData() {

	}

	protected void onDataFinish() {

	}

	@Override
	public void onDestroy() {
		// Stops the progress loop, which would otherwise keep firing after the fragment is gone.
		playHanlder.removeCallbacks(playRunnable);
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

}
