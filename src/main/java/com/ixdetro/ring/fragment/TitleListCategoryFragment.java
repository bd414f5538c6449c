/*
 * Ring list for one Category. newInstance stores the initial ring list under KEY and the category
 * under ACTION_KEY. onCreate reads the category back before the base class's onCreate runs. The
 * header title shows the category name, and the request URL is the category's cateurl with skip
 * and limit parameters added.
 */
package com.ixdetro.ring.fragment;

import android.os.Bundle;
import android.view.View;

import com.ixdetro.ring.model.Category;
import com.ixdetro.ring.model.Ring;

import java.util.ArrayList;

/**
 * 分类列表
 */
public class TitleListCategoryFragment extends TitleRingListFragment {
    
    private Category category;

    public static TitleListCategoryFragment newInstance(
            ArrayList<Ring> cmtList, Category category) {
        TitleListCategoryFragment f = new TitleListCategoryFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY, cmtList);
        args.putParcelable(ACTION_KEY, category);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the category first so the field is already set when the base onCreate runs.
        category = getArguments().getParcelable(ACTION_KEY);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initHeadView(View view) {
        super.initHeadView(view);
        mainTitle.setText(category.getName());
    }

    @Override
    protected String getUrl() {
        // The parameters are joined with "&", so cateurl is expected to already carry a query
        // string. For example, with SKIP 0 and LIMIT 20 this gives "<cateurl>&skip=0&limit=20".
        return String.format("%s&skip=%s&limit=%s", category.getCateurl(), SKIP, LIMIT);
    }

    @Override
    public String getID() {
        // Returns the literal string "null" when no category was supplied.
        return category == null ? "null" : category.getCid();
    }

    @Override
    public String getPageName() {
        return "cate";
    }
}
