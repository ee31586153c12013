/*
 * Shows one page of up to four episodes in a grid, each with a thumbnail, a state label and a
 * progress bar. The constructor takes that page's slice of the source list and pairs each episode
 * with a download info at the same index, so mLists and mInfos stay aligned. getView keeps one
 * inflated view per episode id and always reuses it, so the progress bar handed to a download info
 * stays in a view that lasts. Each bind refreshes the cache state and picks one of three displays:
 * downloaded (a click plays the video), downloading, or free (a click starts a download task).
 */
package com.galrenix.childsong;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrenix.childsong.android.R;
import com.galrenix.common.download.ZZDownloadInfo;
import com.galrenix.common.download.ZZFileMultiDownloadTask;
import com.galrenix.common.model.CREpisodeObject;
import com.galrenix.common.util.ZZBitMapUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class EpisodeGridViewAdapter extends BaseAdapter {

    /**
     * Episodes per page; ZZLandingActivity uses the same value to count pages and to map grid
     * positions to episode indexes.
     */
    public static final int PAGE_SIZE = 4;


    /**
     * Only this page's episodes, in source order; index i here always matches index i in mInfos.
     */
    private ArrayList<CREpisodeObject> mLists;

    private Context mContext;

    /**
     * Episode id to its inflated row view, so each episode keeps one view, and the progress bar
     * registered with its download info, for the adapter's whole life.
     */
    private HashMap<String, View> mProgressMap;

    private ArrayList<ZZDownloadInfo> mInfos;

    public EpisodeGridViewAdapter(Context context, ArrayList<CREpisodeObject> sourceLists, int pageIndex) {
        mContext = context;
        mLists = new ArrayList<CREpisodeObject>();
        mInfos = new ArrayList<ZZDownloadInfo>();

        mProgressMap = new HashMap<String, View>();
        // For pageIndex 2 the offset is 2 * 4 = 8, so source items 8 to 11 are taken; the
        // pageIndex 0 branch gives the same value as the formula.
        int offset = 0;
        if (pageIndex == 0) {
            offset = 0;
        } else {
            offset = (pageIndex) * PAGE_SIZE;
        }
        for (int i = offset; i < sourceLists.size(); i++) {
            // Caps the page at PAGE_SIZE items, while the loop condition ends a short last page
            // early, e.g. 10 episodes on page 2 gives only items 8 and 9; an index past the end
            // gives an empty adapter.
            if (i >= offset+PAGE_SIZE) {
                break;
            }
            CREpisodeObject obj = sourceLists.get(i);
            ZZDownloadInfo info = new ZZDownloadInfo(obj.episodeVideoBackupURL, obj);
            mInfos.add(info);
            mLists.add(obj);
        }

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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final CREpisodeObject episode = mLists.get(position);
        final ZZDownloadInfo info = mInfos.get(position);
        View rowView = view;
        Holder holder;

        // The recycled view from the grid is ignored in favour of the view cached for this
        // episode, because that view's progress bar was given to the download info when it was
        // first built.
        if (mProgressMap.containsKey(episode.episodeId)) {
            rowView = mProgressMap.get(episode.episodeId);
            holder = (Holder) rowView.getTag();
        } else {
            holder = new Holder();
            rowView = LayoutInflater.from(mContext).inflate(R.layout.episode_item, null);
            holder.episode_thumb = (ImageButton) rowView.findViewById(R.id.episode_thumb);
            holder.episode_thumb.setFocusable(false);
            holder.episode_state = (TextView) rowView.findViewById(R.id.episode_state);

            ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.episode_progress);
            // The progress bar is registered with the info only once, when the view is first
            // inflated; later binds reuse it.
            info.setProgressBar(progressBar);
            holder.info = info;
            holder.progressBar = progressBar;
            rowView.setTag(holder);
            mProgressMap.put(episode.episodeId, rowView);
        }

        String filepath = "thumbs/" + episode.episodeThumbPath();
        holder.episode_thumb.setImageBitmap(ZZBitMapUtil.getImageFromAssetsFile(mContext, filepath));

        // Recomputes the cached flag before the state is chosen, so a finished download shows as
        // downloaded on the next bind.
        episode.updateCacheState(mContext,true);
        final ImageButton button = holder.episode_thumb;
        final TextView text = holder.episode_state;
        // Being cached wins over isDownloading, so a finished episode gets the play listener even
        // if its downloading flag is still set.
        if (episode.cached) {
            holder.episode_state.setVisibility(View.VISIBLE);
            holder.episode_state.setText(R.string.movie_downloaded);
            holder.episode_state.setBackgroundResource(R.drawable.corners_text);
            holder.progressBar.setVisibility(View.INVISIBLE);
            // Re-enabled here because the free-state click disabled the button while its download
            // ran.
            button.setEnabled(true);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ZZMovieActivity.class);
                    intent.putExtra("filepath", episode.episodeVideoPath);
                    intent.putExtra("useasset", episode.useasset);
                    intent.putExtra("episodeId", episode.episodeId);
                    mContext.startActivity(intent);
                }
            });
        } else if (episode.isDownloading) {
            // This branch sets no listener and leaves the enabled state alone, so the button keeps
            // what an earlier bind of the same cached view gave it.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.episode_state.setText(R.string.movie_downloading);
            holder.episode_state.setVisibility(View.VISIBLE);
            holder.episode_state.setBackgroundResource(com.galrenix.common.R.color.transColor);
        } else {
            holder.episode_state.setText(R.string.movie_free);
            holder.episode_state.setBackgroundResource(R.drawable.corners_free_text);
            holder.progressBar.setVisibility(View.INVISIBLE);
            // The adapter itself is handed to each download task, along with the info and the
            // context.
            final EpisodeGridViewAdapter adapter = this;
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // mInfos never changes after construction, so this is the same info object
                    // that getView paired with this position.
                    ZZDownloadInfo lInfo = mInfos.get(position);
                    lInfo.setDownloadState(ZZDownloadInfo.DownloadState.QUEUED);
                    lInfo.getProgressBar().setVisibility(View.VISIBLE);
                    text.setText(R.string.movie_downloading);
                    text.setBackgroundResource(com.galrenix.common.R.color.transColor);
                    // Disabling the button stops another tap from starting a second task for the
                    // same episode.
                    button.setEnabled(false);
                    ZZFileMultiDownloadTask task = new ZZFileMultiDownloadTask(lInfo, adapter,mContext);
                    task.execute();
                    // Set after the task starts, so the next bind of this view shows the
                    // downloading state instead of the free one.
                    episode.isDownloading = true;
                }
            });
        }
        return rowView;
    }


    /**
     * Stored as the tag of each cached row view, so a reused view gets back its widgets without
     * further lookups.
     */
    private static class Holder {
        ImageButton episode_thumb;
        TextView episode_state;
        ProgressBar progressBar;
        ZZDownloadInfo info;
    }
}
