/*
 * Binds a list of Ring items to inflated rows and caches each row's child views in a ViewHolder
 * stored as the view's tag, so recycled rows skip the lookups. Each bind first resets the row to
 * its collapsed look. It then expands the row whose position equals lastPosition and hands that
 * holder to the listener. When a listener is set, clicks on the row, the play switch, the set
 * button and the second button are forwarded to it with the ring, position and holder, and
 * starting play also records the position as lastPosition. Subclasses change only the second
 * button's icon and text.
 */
package com.ixdetro.ring.adapt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetro.libary.util.FileUtils;
import com.ixdetro.libary.util.Uiutils;
import com.ixdetro.ring.R;
import com.ixdetro.ring.model.Ring;
import com.ixdetro.ring.ui.PlayImageButton;

import java.util.List;

public class RingsListAdapt extends ArrayAdapter<Ring> {

	/**
	 * Marks that no row is expanded; adapter positions are never negative, so lastPosition matches
	 * no row while it holds this value.
	 */
	public static final int DEFAULT_LAST = -1;

	/**
	 * Position of the row shown expanded with its set buttons and progress bar; written by
	 * setLastPlayPosition and by the play switch callback, and compared with each position in
	 * getView.
	 */
	public volatile int lastPosition = DEFAULT_LAST;

	/**
	 * Per-row view cache kept in the row's tag; downUrl is refreshed on every bind, and adapt lets
	 * listener code reach this adapter from a holder.
	 */
	public static class ViewHolder {
		public String downUrl;
		public boolean downing;
		public TextView title;
		public TextView desc;
		public PlayImageButton play;
		public LinearLayout set_Layout;
		public ProgressBar playProgress;
		public TextView setRing;
		public ImageView loadingImage;
		public TextView secondTextView;
		public FrameLayout rootLayout;
		public RingsListAdapt adapt;
	}

	public void setItemClickListenr(ItemClickListenr itemClickListenr) {
		this.itemClickListenr = itemClickListenr;
	}

	private LayoutInflater mInflater;
	private ItemClickListenr itemClickListenr;

	public RingsListAdapt(Context context, int resource, List<Ring> objects) {
		super(context, resource, objects);
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Takes effect only when rows are next bound in getView; passing DEFAULT_LAST collapses every
	 * row.
	 */
	public void setLastPlayPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Only a freshly inflated view looks up its children and installs the compound drawables
		// and second-button text, since these never differ between rows; a recycled view reuses
		// the holder from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fg_ring_list_item, parent,
					false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.play = (PlayImageButton) convertView.findViewById(R.id.play);
			holder.playProgress = (ProgressBar) convertView
					.findViewById(R.id.playprogress);
			holder.set_Layout = (LinearLayout) convertView
					.findViewById(R.id.set_lay);
			holder.setRing = (TextView) convertView.findViewById(R.id.set_ring);
			holder.setRing.setCompoundDrawables(null,
					getFristTextDrawable(getContext()), null, null);
			holder.secondTextView = (TextView) convertView
					.findViewById(R.id.down_ring);
			holder.secondTextView.setCompoundDrawables(null,
					getSecondTextDrawable(getContext()), null, null);
			holder.secondTextView.setText(getSecondTVTxt());
			holder.loadingImage = (ImageView) convertView
					.findViewById(R.id.loading);
			// The cast requires the root of fg_ring_list_item to be a FrameLayout, otherwise it
			// throws ClassCastException.
			holder.rootLayout = (FrameLayout) convertView;
			holder.adapt = this;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Ring ring = getItem(position);
		holder.title.setText(ring.getName());

		// ring_desc is filled with four values: the formatted size, two spacer strings, and the
		// duration divided by 1000.
		holder.desc
				.setText(String.format(getContext().getResources().getString(
						R.string.ring_desc), FileUtils.TransfSize(ring
						.getSize()), "  ", "  ", ring.getDuring() / 1000));
		// Every bind resets the row to its collapsed state first, because a recycled view may
		// still show the expanded controls, white play icon or loading animation left from another
		// ring.
		holder.play.setVisibility(View.VISIBLE);
		holder.set_Layout.setVisibility(View.GONE);
		holder.play.setImageResource(R.drawable.play_button);
		holder.playProgress.setVisibility(View.GONE);
		holder.loadingImage.setVisibility(View.GONE);
		holder.loadingImage.setAnimation(null);
		holder.downUrl = ring.getDurl();
		// Only the remembered position is expanded again. Its holder goes to loadPlayItem so the
		// listener can bring whichever recycled view now shows that ring up to date.
		if (lastPosition == position) {
			holder.set_Layout.setVisibility(View.VISIBLE);
			holder.playProgress.setVisibility(View.VISIBLE);
			holder.play.setImageResource(R.drawable.play_button_white);
			if (itemClickListenr != null) {
				itemClickListenr.loadPlayItem(holder);
			}

		}

		// Handlers are installed again on every bind so they capture the current ring, position
		// and holder rather than those of the view's earlier row.
		if (itemClickListenr != null) {

			// 整个frameLayout 点击事件
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A click on a collapsed row first simulates a press of the play button; an
					// already expanded row only reports the click.
					if (!holder.set_Layout.isShown()) {
						holder.play.performClick();
					}
					itemClickListenr.click(ring, position, holder);

				}
			});

			// ********播放暂停滑块占位开关事件
			holder.play.setSwitchListner(new PlayImageButton.SwitchListner() {

				@Override
				public void play() {
					// Remembering the position keeps this row expanded the next time the list
					// rebinds.
					lastPosition = position;
					itemClickListenr.clickPlay(ring, position, holder,
							holder.play);

				}

				@Override
				public void pause() {
					// The paused icon follows the row's state: white while the set layout is
					// visible, the plain icon otherwise.
					if (holder.set_Layout.isShown()) {
						holder.play
								.setImageResource(R.drawable.play_button_white);
					} else {
						holder.play.setImageResource(R.drawable.play_button);
					}
					itemClickListenr.clickPause(ring, position, holder,
							holder.play);

				}

				@Override
				public void unPause() {
					itemClickListenr.clickUnPause(ring, position, holder,
							holder.play);
				}

			});

			// ********************设为铃声点击监听******************************
			holder.setRing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemClickListenr.clickSetRing(ring, position, holder,
							holder.setRing);
				}

			});
			// ********************第二个按钮点击监听******************************
			holder.secondTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemClickListenr.clickSecondTextView(ring, position,
							holder, holder.setRing);

				}
			});
		}

		return convertView;
	}

	protected Drawable fristTextDrawable;
	protected Drawable secondTextDrawable;

	// the "set ring" icon
	private Drawable getFristTextDrawable(Context ctx) {
		// Built once per adapter and then shared by every row. Its bounds are set to a 32 dp
		// square converted to pixels, since setCompoundDrawables draws a drawable at its own
		// bounds.
		if (fristTextDrawable != null)
			return fristTextDrawable;
		fristTextDrawable = ctx.getResources().getDrawable(
				R.drawable.set_ring_button);
		int padding = Uiutils.dip2px(ctx, 32);
		fristTextDrawable.setBounds(0, 0, padding, padding);
		return fristTextDrawable;
	}

	// icon given by getSecondTVDrawbleID()
	private Drawable getSecondTextDrawable(Context ctx) {
		if (secondTextDrawable != null)
			return secondTextDrawable;
		secondTextDrawable = ctx.getResources().getDrawable(
				getSecondTVDrawbleID());
		int padding = Uiutils.dip2px(ctx, 32);
		secondTextDrawable.setBounds(0, 0, padding, padding);
		return secondTextDrawable;
	}

	/**
	 * Hooks for the second button: this class shows download, and subclasses return other
	 * resources. They are read only when a row is inflated, and the icon is cached in
	 * secondTextDrawable after its first use.
	 */
	protected int getSecondTVDrawbleID() {
		return R.drawable.down_ring_button;
	}

	protected int getSecondTVTxt() {
		return R.string.down_ring;
	}

	/**
	 * Callbacks receive the ring, its position and the row's holder, so they can change that row's
	 * views directly.
	 */
	public interface ItemClickListenr {

		public void click(Ring ring, int position, ViewHolder viewHolder);

		public void clickPlay(Ring tag, int position, ViewHolder viewHolder,
				ImageButton ib);

		public void clickPause(Ring tag, int position, ViewHolder viewHolder,
				ImageButton ib);

		public void clickUnPause(Ring tag, int position, ViewHolder viewHolder,
				ImageButton ib);

		public void clickStop(Ring tag, int position, ViewHolder viewHolder,
				ImageButton ib);

		public void clickSetRing(Ring tag, int position, ViewHolder viewHolder,
				TextView tv);

		public void clickSecondTextView(Ring tag, int position,
				ViewHolder viewHolder, TextView tv);

		public void loadPlayItem(ViewHolder holder);
	}
}
