/*
 * Dialog that sets one ring, passed in through its arguments, as the call, alarm or message tone.
 * Each button starts a SetRingTask in the matching mode, logs an analytics event labelled "call",
 * "clock" or "message", then dismisses the dialog.
 */
package com.ixdetro.ring.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.ring.R;
import com.ixdetro.ring.analysis.AnalysisEventManager;
import com.ixdetro.ring.model.Ring;
import com.ixdetro.ring.task.SetRingTask;

import java.net.URLEncoder;

public class RingSetDialogFragment extends DialogFragment {

	private static final String KEY = "key";
	private Ring ring;

	/**
	 * The ring is stored in the arguments so that onCreate can read it back, including after the
	 * dialog is recreated.
	 */
	static RingSetDialogFragment newInstance(Ring ring) {
		RingSetDialogFragment f = new RingSetDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY, ring);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ring = getArguments().getParcelable(KEY);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.setrings_dialog, container, false);
		view.findViewById(R.id.set_calling).setOnClickListener(
				new TextViewOnclickListener());
		view.findViewById(R.id.set_alarm).setOnClickListener(
				new TextViewOnclickListener());
		view.findViewById(R.id.set_msg).setOnClickListener(
				new TextViewOnclickListener());
		return view;
	}

	private class TextViewOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Stays empty if a view id other than the three buttons arrives.
			String value = "";
			switch (v.getId()) {
			case R.id.set_calling:
				new SetRingTask(getActivity(), SetRingTask.SET.set_calling, ring).execute();
				value = "call";
				break;
			case R.id.set_alarm:
				new SetRingTask(getActivity(), SetRingTask.SET.set_alarm, ring).execute();
				value = "clock";
				break;

			case R.id.set_msg:
				new SetRingTask(getActivity(), SetRingTask.SET.set_msg, ring).execute();
				value = "message";
				break;
			}

			// When the fid is empty, the URL-encoded name is used as the id; the one-argument
			// encode uses the platform default charset.
			String ringId = TextUtils.isEmpty(ring.getFid()) ? URLEncoder
					.encode(ring.getName()) : ring.getFid();

			AnalysisEventManager.setEventShareToPrefs(
					RingSetDialogFragment.this, AnalysisEventManager.E.set_to,
					ringId, value, "ring_set");
			
			// Closes the dialog once the task for the chosen button has been started.
			RingSetDialogFragment.this.dismiss();

		}

	}

}
