/*
 * Ring list for the newest rings. It differs from RingListFragment in its URL action "new", its
 * page name "news", its null ID and its disabled page analytics.
 */
package com.ixdetro.ring.fragment;

import android.os.Bundle;

import com.ixdetro.ring.model.Ring;
import com.ixdetro.ring.util.C;

import java.util.ArrayList;

public class NewestListFragment extends RingListFragment {

    private static final String action = "new";

    public static NewestListFragment newInstance(ArrayList<Ring> rings) {
        NewestListFragment f = new NewestListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY, rings);
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getUrl() {
        // Uses the same URL pattern as the hot list, with action "new".
        return String.format(C.URL.RINGS_LIST(), action, SKIP, LIMIT);
    }

    @Override
    public String getID() {
        return null;
    }

    @Override
    public String getPageName() {
        return "news";
    }

    /**
     * This empty override and the one below mean no page record is saved or sent when this
     * fragment is created.
     */
    @Override
    protected void addPageAnalytic() {

    }

    @Override
    protected void sendPageAnalytic() {

    }

}
