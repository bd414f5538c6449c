/*
 * Lays out a two-column grid of category cover tiles sized from the screen width, and opens a
 * category's ring list when its tile is tapped. newInstance packs the categories as a parcelable
 * argument, which onCreate reads back. initView builds one CategoryCoverItem per category in row
 * order, and initListener and initCoverImage then pair tiles with categories by that same index.
 * Cover images load from onDisPlay, not from initData. This page opts out of the base page
 * analytics.
 */
package com.ixdetro.ring.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixdetro.libary.http.AsyncHttpClient;
import com.ixdetro.libary.model.ImageFile;
import com.ixdetro.libary.ui.RecyclingImageView;
import com.ixdetro.libary.util.Uiutils;
import com.ixdetro.ring.R;
import com.ixdetro.ring.activity.MainActivity;
import com.ixdetro.ring.model.Category;
import com.ixdetro.ring.model.Ring;
import com.ixdetro.ring.ui.CategoryCoverItem;

import java.util.ArrayList;

public class CategoryFragment extends AbstractRingFragment<MainActivity> implements
        IPagerFragmentDisplay {
    private ArrayList<CategoryCoverItem> categoryCoverItems;

    private ArrayList<Category> categories;

    /**
     * Reference cover size. Tiles keep this 300:247 ratio when scaled to the screen.
     */
    private static final int ImageViewW = 300;

    private static final int ImageViewH = 247;

    protected static final String KEY = "key";

    private int gridItemRowW;

    private int gridItemRowH;

    public static CategoryFragment newInstance(ArrayList<Category> categories) {
        CategoryFragment f = new CategoryFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY, categories);
        f.setArguments(args);
        return f;
    }

    private LinearLayout main_lay;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categories = getArguments().getParcelableArrayList(KEY);
        // Sets the activity's image fetcher placeholder to the default category cover before any
        // cover is requested.
        getMainActivity().getmImageFetcher().setLoadingImage(R.drawable.category_cover_default);
    }

    @Override
    public void initView(View view) {
        categoryCoverItems = new ArrayList<CategoryCoverItem>();
        main_lay = (LinearLayout) view.findViewById(R.id.root_main_lay);

        // 两列网格，行数向上取整
        int size = categories.size();
        int k = size % 2;
        // For example, 5 categories give k = 1 and colum = 3 rows, and the last row holds a single
        // tile.
        int colum = (size / 2) + k;

        int displayW = getMainActivity().getDisplayW();
        // Tile width is half of what remains after 30dp. If dip2px gives 90px on a 1080px screen,
        // width = (1080 - 90) / 2 = 495, scal = 495 / 300 = 1.65, and height = (int)(247 * 1.65) =
        // 407.
        gridItemRowW = (displayW - Uiutils.dip2px(context, 30)) / 2;

        float scal = (float) gridItemRowW / ImageViewW;

        gridItemRowH = (int) (ImageViewH * scal);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        params.setMargins(0, Uiutils.dip2px(context, 10), 0, 0);

        FrameLayout.LayoutParams itemImageParams = new FrameLayout.LayoutParams(
                gridItemRowW, gridItemRowH);

        LinearLayout.LayoutParams leftItemCoverParams = new LinearLayout.LayoutParams(
                gridItemRowW, gridItemRowH);

        LinearLayout.LayoutParams rightItemCoverParams = new LinearLayout.LayoutParams(
                gridItemRowW, gridItemRowH);
        // Only the right-hand tile gets a 10dp left margin, which forms the gap between the two
        // columns.
        rightItemCoverParams.setMargins(Uiutils.dip2px(context, 10), 0, 0, 0);

        int m = 2;
        for (int i = 0; i < colum; i++) {
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(params);
            // Every row holds two tiles, except a last row when the count is odd, where m drops to
            // 1.
            if (i == colum - 1) {
                if (k == 1) {
                    m = 1;
                }
            }

            for (int j = 0; j < m; j++) {
                CategoryCoverItem categoryCoverItem = new CategoryCoverItem(context);
                if (j == 0) {
                    categoryCoverItem.setLayoutParams(leftItemCoverParams);
                } else {
                    categoryCoverItem.setLayoutParams(rightItemCoverParams);
                }
                RecyclingImageView imageView = categoryCoverItem.getCover();
                imageView.setLayoutParams(itemImageParams);
                layout.addView(categoryCoverItem);
                // Tiles are appended row by row, left then right, so tile i in categoryCoverItems
                // belongs to category i.
                categoryCoverItems.add(categoryCoverItem);
            }

            main_lay.addView(layout);
        }
    }

    @Override
    protected void initHeadView(View view) {

    }

    @Override
    public void initListener() {

        for (int i = 0; i < categoryCoverItems.size(); i++) {
            // This lookup stays index-aligned because initView made exactly one tile per category.
            final Category category = categories.get(i);
            CategoryCoverItem categoryCoverItem = categoryCoverItems.get(i);
            categoryCoverItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The category list fragment always receives an empty ring list together with
                    // the tapped category.
                    ArrayList<Ring> rings = new ArrayList<Ring>();
                    getMainActivity().addFragmentAddStack(
                            TitleListCategoryFragment.newInstance(rings, category));
                }
            });
        }

    }

    @Override
    public void initData() {
    }

    private void initCoverImage() {
        for (int i = 0; i < categoryCoverItems.size(); i++) {
            Category category = categories.get(i);
            CategoryCoverItem categoryCoverItem = categoryCoverItems.get(i);
            categoryCoverItem.setTitle(category.getName());
            // The cache file name is the cover id's hash code as a decimal string, so the same
            // cover id maps to the same file name.
            ImageFile imageFile = new ImageFile(getMainActivity().getCacheDirPath(), ""
                    + category.getCoverid().hashCode());
            imageFile.setImageWH(gridItemRowW, gridItemRowH);
            imageFile.setCompressFormat(Bitmap.CompressFormat.PNG);
            // The cover id also serves as the download URL.
            imageFile.setDownUrl(category.getCoverid());
            getMainActivity().getmImageFetcher().loadImage(imageFile, categoryCoverItem.getCover());
        }
        main_lay.setTag(true);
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
        return inflater.inflate(R.layout.fg_category_grid, container, false);
    }

    @Override
    public void onDisPlay() {
        // Reached through IPagerFragmentDisplay. A null tag means initCoverImage has not yet run
        // for this view.
        if (main_lay.getTag() == null || !main_lay.getTag().equals("false")) {
            initCoverImage();
        }
    }

    @Override
    public String getID() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getPageName() {
        return "cate_list";
    }

    /**
     * This empty override and the one below stop the base onCreate from saving or sending a page
     * record for this fragment.
     */
    @Override
    protected void addPageAnalytic() {

    }

    @Override
    protected void sendPageAnalytic() {

    }

}
