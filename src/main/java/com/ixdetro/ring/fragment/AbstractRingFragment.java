/*
 * Base for the ring fragments that adds analytics. On creation it saves a page record and then
 * sends the stored pages. Around resume and pause it reports page start and end to Umeng under the
 * concrete class name. Subclasses supply the page name, ID and HTTP client, and can override the
 * two page hooks with empty bodies to opt out.
 */
package com.ixdetro.ring.fragment;

import android.os.Bundle;

import com.ixdetro.libary.activity.AbstractFragmentActivity;
import com.ixdetro.libary.fragment.AbstractFragment;
import com.ixdetro.ring.analysis.AnalysisPageManager;
import com.ixdetro.ring.analysis.PageAnalysis;
import com.ixdetro.ring.analysis.SendUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class AbstractRingFragment<T extends AbstractFragmentActivity> extends
        AbstractFragment<AbstractFragmentActivity> {

    protected PageAnalysis pageAnalysis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPageAnalytic();
        sendPageAnalytic();
    }

    protected void addPageAnalytic() {
        pageAnalysis = new PageAnalysis();
        pageAnalysis.setId(getID());
        pageAnalysis.setPage(getPageName());
        // Entry time is wall-clock milliseconds taken during onCreate. The record is saved to
        // preferences before sendPageAnalytic runs.
        pageAnalysis.setEnterTs(System.currentTimeMillis());
        AnalysisPageManager.setStringToPrefs(context, pageAnalysis);
    }

    protected void sendPageAnalytic() {
        SendUtil.sendPage(context, getAsyncHttpClient());
    }

    /**
     * 友盟页面统计
     */
    @Override
    public void onResume() {
        MobclickAgent.onPageStart(getClass().getName());
        super.onResume();
    }

    @Override
    public void onPause() {
        // Ends the page that onResume started, keyed by the same class name.
        MobclickAgent.onPageEnd(getClass().getName());
        super.onPause();
    }

    /**
     * This ID is stored in every page record. All five subclasses here return null.
     */
    public abstract String getID();
}
