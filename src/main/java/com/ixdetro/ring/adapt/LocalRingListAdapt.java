/*
 * Reuses the shared ring list row and changes only the second button, giving it a delete icon and
 * a delete label instead of the download ones.
 */
package com.ixdetro.ring.adapt;

import android.content.Context;

import com.ixdetro.ring.R;
import com.ixdetro.ring.model.Ring;

import java.util.List;

public class LocalRingListAdapt extends RingsListAdapt{

	public LocalRingListAdapt(Context context, int resource, List<Ring> objects) {
		super(context, resource, objects);
	}
	
	
	@Override
	protected int getSecondTVDrawbleID() {
		return R.drawable.delete_ring_button;
	}
	
	@Override
	protected int getSecondTVTxt() {
		return R.string.delete;
	} 
	

}
