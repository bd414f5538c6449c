/*
 * Ring list of search results for one key string. newInstance stores the initial ring list under
 * KEY and the key under ACTION_KEY, and onCreate reads the key back before the base onCreate. The
 * header shows the key, or the search string when the key is empty. The request URL fills the
 * hot-search-list template with the percent-encoded key and the paging values. When no data comes
 * back, a message naming the key is shown.
 */
package com.ixdetro.ring.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.ring.R;
import com.ixdetro.ring.model.Ring;
import com.ixdetro.ring.util.C;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 搜索结果列表
 */
public class TitleListSearchFragment extends TitleRingListFragment {
    private TextView noRing;
    private String searchkey;

    public static TitleListSearchFragment newInstance(ArrayList<Ring> cmtList, String searchkey) {
        TitleListSearchFragment f = new TitleListSearchFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY, cmtList);
        args.putString(ACTION_KEY, searchkey);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        searchkey = getArguments().getString(ACTION_KEY);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initHeadView(View view) {
        super.initHeadView(view);
        // Only the icon changes; the inherited click listener on mainLeft still removes this
        // fragment.
        mainLeft.setImageResource(R.drawable.top_search);
        if (TextUtils.isEmpty(searchkey)) {
            mainTitle.setText(R.string.search);
        } else {
            mainTitle.setText(searchkey);
        }
    }

    @Override
    public void initView(View view) {
        // Looked up before super.initView so the view is ready for onNoData.
        noRing = (TextView) view.findViewById(R.id.noRing);
        super.initView(view);
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    /**
     * Uri.encode escapes characters such as spaces and non-ASCII letters, so the template receives
     * the key, SKIP and LIMIT in that order. If java.net.URI rejects the result, an empty string
     * is returned instead.
     */
    @Override
    protected String getUrl() {
        // The key is percent-encoded as UTF-8.
        String url = String.format(C.URL.GET_HOT_SEARCH_LIST(), Uri.encode(searchkey), SKIP, LIMIT);
        try {
            // only checks that the url is well formed
            new URI(url);
        } catch (Exception e) {
            url = "";
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected void onNoData() {
        // Makes the no-result text visible and fills the search_tip2 format with the raw,
        // unencoded key before the base handling runs.
        noRing.setVisibility(View.VISIBLE);
        noRing.setText(String.format(getResources().getString(R.string.search_tip2), searchkey));
        super.onNoData();
    }

    @Override
    public String getID() {
        // The single-argument URLEncoder.encode uses the platform's default charset.
        return URLEncoder.encode(searchkey);
    }

    @Override
    public String getPageName() {
        return "search_result";
    }
}
