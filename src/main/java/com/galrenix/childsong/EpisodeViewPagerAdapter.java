/*
 * Adapts a list of prebuilt grid views to a pager. The page count is the number of grids, and
 * showing page p attaches grid p with a fresh EpisodeGridViewAdapter, built from the shared
 * episode list and the page index.
 */
package com.galrenix.childsong;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.galrenix.common.model.CREpisodeObject;

import java.util.ArrayList;

/**
 * One page per grid; the grid at position p shows page p of the episodes.
 */
public class EpisodeViewPagerAdapter extends PagerAdapter {

    private Context mContext;

    private ArrayList<ZZGridView> mGrids;

    private ArrayList<CREpisodeObject> mEpisodes;

    public EpisodeViewPagerAdapter(Context context, ArrayList<ZZGridView> grids, ArrayList<CREpisodeObject> episodes) {
        mContext = context;
        mGrids = grids;
        mEpisodes = episodes;
    }

    @Override
    public int getCount() {
        return mGrids.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the grid view itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ZZGridView grid = mGrids.get(position);
        // A new grid adapter is made every time the page is instantiated, and the page index tells
        // it which slice of mEpisodes to show.
        grid.setAdapter(new EpisodeGridViewAdapter(mContext, mEpisodes, position));
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This only detaches the grid: it stays in mGrids and is attached again by
        // instantiateItem.
        container.removeView((View) object);
    }
}
