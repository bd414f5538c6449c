/*
 * Ring list for hot rings. It differs from RingListFragment in its request URL, its page name
 * "hots" and its null ID, and newInstance passes the initial rings as an argument.
 */
package com.ixdetro.ring.fragment;

import android.os.Bundle;

import com.ixdetro.ring.model.Ring;
import com.ixdetro.ring.util.C;

import java.util.ArrayList;

public class HotListFragment extends RingListFragment {

    private static final String action = "hot";

    public static HotListFragment newInstance(ArrayList<Ring> rings) {
        HotListFragment f = new HotListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY, rings);
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getUrl() {
        // Fills the RINGS_LIST pattern with action "hot" and the inherited SKIP and LIMIT values.
        return String.format(C.URL.RINGS_LIST(), action, SKIP, LIMIT);
    }

    @Override
    public String getID() {
        return null;
    }

    @Override
    public String getPageName() {
        return "hots";
    }

}
