/*
 * Fills a list with category names and reuses a recycled row when one is passed in. The row at
 * selectItem gets a drawable from mSelectedDrawables, and every other row gets a colour resource
 * from mColors; both are picked cyclically by position. setSelectItem does not notify the list, so
 * a new selection shows only when the rows are next rebuilt.
 */
package com.galrenix.childsong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrenix.childsong.android.R;
import com.galrenix.common.model.CRCategoryObject;

import java.util.ArrayList;

/**
 * The category list: each row takes the next colour in turn, and the selected row its drawable.
 */
public class PlayListViewAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<CRCategoryObject> mLists;

    private int[] mColors;

    private int[] mSelectedDrawables;

    /**
     * Starts at 0, so the first row is highlighted until setSelectItem says otherwise.
     */
    private int selectItem = 0;

    public PlayListViewAdapter(Context context, ArrayList<CRCategoryObject> lists, int[] colors, int[] selectedDrawables) {
        mContext = context;
        mLists = lists;
        mColors = colors;
        mSelectedDrawables = selectedDrawables;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int i) {
        return mLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The recycled row is used as a TextView, just as the inflated playlist_item root is.
        TextView rowView = (TextView) view;
        if (rowView == null) {
            rowView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.playlist_item, viewGroup, false);
        }
        rowView.setText(mLists.get(position).categoryName);
        if (position == selectItem) {
            // Cyclic pick: with 3 drawables, selected row 4 uses index 4 % 3 = 1. The array must
            // be non-empty, or the modulo throws ArithmeticException.
            rowView.setBackgroundResource(mSelectedDrawables[position % mSelectedDrawables.length]);
        } else {
            // getColor takes a colour resource id, so mColors holds resource ids, not ARGB values.
            // For example, with 2 colours, row 5 uses index 5 % 2 = 1, and row 0 always uses the
            // first entry.
            rowView.setBackgroundColor(mContext.getResources().getColor(mColors[position % mColors.length]));
        }
        return rowView;
    }
}
