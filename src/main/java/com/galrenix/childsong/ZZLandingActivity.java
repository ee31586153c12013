/*
 * Start screen: a background thread loads the episode catalogue, then the categories appear in a
 * list and the chosen category's episodes appear as pages of grids in a view pager, with previous
 * and next buttons and a page label. The catalogue is read from a downloaded copy if one exists,
 * or else from the bundled asset, and the asset is used again if parsing yields nothing. Once the
 * screen is filled, a fresh copy is downloaded for the next load. The current category, its page
 * count and the last page seen per category are shared by the buttons, the page listener and the
 * grid click handler.
 */
package com.galrenix.childsong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.xiong.maoo.iwlpezo;
import com.galrenix.childsong.android.R;
import com.galrenix.common.ZZManager;
import com.galrenix.common.ads.util.PhoneParams;
import com.galrenix.common.download.ZZRequestManager;
import com.galrenix.common.model.CRCategoryObject;
import com.galrenix.common.model.CREpisodeObject;
import com.galrenix.common.util.CrashHandler;
import com.galrenix.common.util.ZZFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZZLandingActivity extends Activity {

    /**
     * Name of the bundled catalogue asset, used when no downloaded copy exists or when that copy
     * fails to parse.
     */
    private static final String playlistFileName = "category.json";

    private static final String MP4_FILE_PATH = "";

    private ProgressDialog loadingProgress;

    /**
     * One map per category, under the key playlist_name; parseData fills it, and initData clears
     * it along with playlist before falling back.
     */
    private ArrayList<HashMap<String, String>> listcontent;

    private ListView playlistView;

    /**
     * Episode id to episode, built from the catalogue's info section; categories look up their
     * episodes through it.
     */
    private HashMap<String, CREpisodeObject> episodeItemMap;

    private ZZViewPager episodeViewPager;

    private TextView pageNumView;

    private TextView memoryView;

    private Button nextpageButton;

    private Button previouspageButton;

    /**
     * One grid per page of the selected category, built again on each selection.
     */
    private ArrayList<ZZGridView> mLists;

    /**
     * Category index to the page last shown; written only by scrolledToPage.
     */
    private HashMap<Integer, Integer> categoryPage;

    private ArrayList<CRCategoryObject> playlist;

    /**
     * Index into playlist of the selected category; categoryTotal is its page count, used in the
     * page label.
     */
    private int category = 0;
    private int categoryTotal = 0;

    /**
     * A second back press within 2000 ms of the one that showed the exit hint closes the screen.
     */
    long waitTime = 2000;
    long touchTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lflanding);
        // init must come first, since it creates loadingProgress and the collections that the data
        // thread fills.
        init();
        loadingProgress.show();
        // The catalogue loads off the main thread; the dialog stays up until dataHandler gets the
        // thread's message.
        DataThread dataThread = new DataThread();
        dataThread.start();
        MobclickAgent.updateOnlineConfig(getBaseContext());
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getBaseContext());
        iwlpezo.a(this);
        iwlpezo.c(this);
        iwlpezo.d(this);
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        // Removes from the first category every episode whose id plus .mp4, e.g. 12.mp4, is in
        // neither the local nor the asset cached list, so that category keeps only playable
        // episodes.
        if(playlist.size()>0) {
            ZZManager.sharedManager().updateCacheList(this.getBaseContext());
            ArrayList<String> localCachedList =  ZZManager.sharedManager().getLocalCachedList();
            List<String> assetCachedList = ZZManager.sharedManager().getAssetCachedList();
            ArrayList<CREpisodeObject> episodesItems = playlist.get(0).episodeItems;
            for(int i=0;i<episodesItems.size();i++) {
                CREpisodeObject object = episodesItems.get(i);
                String episodeId = object.episodeId+".mp4";
                if(!localCachedList.contains(episodeId)&&!assetCachedList.contains(episodeId)) {
                    episodesItems.remove(object);
                    // Steps back after a removal, because the next element has shifted into slot i
                    // and would be skipped otherwise.
                    i--;
                }
            }
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        playlistView = (ListView) findViewById(R.id.playlistView);
        episodeViewPager = (ZZViewPager) findViewById(R.id.episode_Viewpager);
        pageNumView = (TextView) findViewById(R.id.pageTextView);
        memoryView = (TextView)findViewById(R.id.memoryTextView);
        previouspageButton = (Button) findViewById(R.id.previouspageButton);
        nextpageButton = (Button) findViewById(R.id.nextpageButton);
        // Both buttons stay disabled until a category is selected and setPageButtonState sets
        // them.
        previouspageButton.setEnabled(false);
        nextpageButton.setEnabled(false);
        // The label shows used and total external storage.
        String memoryInfo = "内存使用情况："+PhoneParams.convertStorage(PhoneParams.getExternalStorageUsedSize())+"/"+PhoneParams.convertStorage(PhoneParams.getExternalStorageTotalSize());
        memoryView.setText(memoryInfo);

        previouspageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // categorySelected records page 0 for the category before the buttons are enabled,
                // so this lookup finds an entry.
                int pageIndex = categoryPage.get(category);
                int prePage = pageIndex - 1;
                if (prePage >= 0) {
                    // Landing on page 0 disables previous; next is enabled because there is now a
                    // later page.
                    if (prePage == 0) {
                        previouspageButton.setEnabled(false);
                    }
                    nextpageButton.setEnabled(true);
                    episodeViewPager.setCurrentItem(prePage, true);
                    scrolledToPage(prePage);
                }
            }
        });

        nextpageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int pageIndex = categoryPage.get(category);
                int nextPage = pageIndex + 1;
                CRCategoryObject categoryObject = playlist.get(category);
                ArrayList<CREpisodeObject> episodes = categoryObject.episodeItems;
                float pagesize = (float) EpisodeGridViewAdapter.PAGE_SIZE;
                // Rounds up, e.g. 9 episodes / 4 = 2.25, giving 3 pages numbered 0 to 2.
                int pageCount = (int) Math.ceil(episodes.size() / pagesize);
                if (nextPage <= pageCount - 1) {
                    // Moving onto the last index, e.g. 2 of 3 pages, disables next.
                    if (nextPage == pageCount - 1) {
                        nextpageButton.setEnabled(false);
                    }
                    previouspageButton.setEnabled(true);
                    // setCurrentItem also fires onPageSelected, which records the page and resets
                    // both buttons again.
                    episodeViewPager.setCurrentItem(nextPage, true);
                    scrolledToPage(nextPage);
                }
            }
        });

        episodeViewPager.setOnPageChangeListener(new EpisodeOnPageChanger());
        // Created after the listeners are attached but before loading starts; the listeners only
        // read them on user action.
        playlist = new ArrayList<CRCategoryObject>();
        episodeItemMap = new HashMap<String,CREpisodeObject>();
        listcontent = new ArrayList<HashMap<String, String>>();
        categoryPage = new HashMap<Integer, Integer>();
        loadingProgress = new ProgressDialog(ZZLandingActivity.this);
        loadingProgress.setMessage("数据加载中……");
    }

    public String pathForCategoryJson(){
        // The same path is read by getJson and written by the download, so a download is used on
        // the next load.
        return ZZFileUtil.getSourceBasePath()+"/"+ GalreNixSongUtil.JSON_FILE_NAME;
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there once DataThread finishes; categorySelected(0) needs playlist to hold at least one
     * category.
     */
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingProgress != null) {
                loadingProgress.dismiss();
            }
            setPlaylist();
            categorySelected(0);
            Thread downLoadThread = new Thread(downloadCategoryRunnable);
            downLoadThread.start();
        }
    };

    private Runnable downloadCategoryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The timestamp query, e.g. ?t=<millis>, makes each request URL unique, so caches
                // on the way do not serve an old copy.
                URL url = new URL(GalreNixSongUtil.ONLINE_JSON_FILE+"?t="+System.currentTimeMillis());
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.connect();
                // Any status below 400 counts as success.
                if (conn.getResponseCode() < 400) {
                    InputStream is = conn.getInputStream();
                    String categoryJsonFile = pathForCategoryJson();
                    File categoryFile = new File(categoryJsonFile);
                    // The body goes to a sibling file with a tmp suffix first, so the real
                    // catalogue is replaced only after the whole body has been read.
                    String downloadFile = categoryJsonFile+"tmp";
                    File downFile = new File(downloadFile);
                    FileOutputStream fos = new FileOutputStream(downFile);
                    byte buf[] = new byte[1024];
                    do {
                        int numread = is.read(buf);
                        // read returns -1 at end of stream, which ends the loop.
                        if (numread <= 0) {
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (true);
                    // The old catalogue is deleted, then the temp file takes its name.
                    if(categoryFile.exists()) {
                        categoryFile.delete();
                    }
                    downFile.renameTo(categoryFile);
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                // Errors are only printed; the catalogue on disk is left as it was.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClick  = new AdapterView.OnItemClickListener() {
        // page is kept between clicks; it is updated only when the current category has a recorded
        // page.
        float pagesize = (float)EpisodeGridViewAdapter.PAGE_SIZE;
        int page = 0;
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(categoryPage.containsKey(category)) {
                page = categoryPage.get(category);
            }
            // Maps a grid position to the category's episode index, e.g. page 2, position 3 gives
            // 2 * 4 + 3 = 11.
            int itemIndex = (int) (page * pagesize + position);
            CRCategoryObject categoryObject = playlist.get(category);
            CREpisodeObject episodeObject = categoryObject.episodeItems.get(itemIndex);
            // Starts a download only when the episode is neither cached nor already downloading.
            if(!episodeObject.cached&&!episodeObject.isDownloading){
                ZZRequestManager.sharedManager().startDownload(ZZLandingActivity.this,episodeObject);
            }
        }
    };

    public void setPlaylist() {

        // Five colours and five background drawables are passed in matching order.
        int[] color = new int[] { com.galrenix.common.R.color.kidPurple, com.galrenix.common.R.color.kidRed,
                com.galrenix.common.R.color.kidOrange, com.galrenix.common.R.color.kidPink,
        com.galrenix.common.R.color.kidDarkOrange };

        final PlayListViewAdapter playAdapter = new PlayListViewAdapter(this,
                playlist, color,new int[]{R.drawable.corners_kid_purple,R.drawable.corners_kid_red,R.drawable.corners_kid_orange,R.drawable.corners_kid_pink,R.drawable.corners_kid_dark_orange});

        playlistView.setAdapter(playAdapter);

        playlistView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The category is rebuilt first, then the list redraws with the new item
                        // highlighted.
                        categorySelected(position);
                        playAdapter.setSelectItem(position);
                        playAdapter.notifyDataSetChanged();
                    }
                });
    }

    public void categorySelected(int index) {
        category = index;
        int  page = 0;
        CRCategoryObject categoryObject = playlist.get(index);
        ArrayList<CREpisodeObject> episodes = categoryObject.episodeItems;
        float pagesize = (float)EpisodeGridViewAdapter.PAGE_SIZE;
        // For example, 10 episodes give 3 pages and 0 episodes give 0 pages, so no grids are
        // built.
        int pageCount = (int)Math.ceil(episodes.size()/pagesize);
        categoryTotal = pageCount;
        mLists = new ArrayList<ZZGridView>();
        int space = (int)getResources().getDimension(R.dimen.item_spacing);
        // Half of the item_spacing dimension is used for both horizontal and vertical gaps.
        space = space/2;
        for(int i=0;i<pageCount;i++) {
            ZZGridView gv = new ZZGridView(this);
            gv.setGravity(Gravity.CENTER);
            gv.setClickable(true);
            gv.setFocusable(true);
            gv.setNumColumns(2);
            gv.setHorizontalSpacing(space);
            gv.setVerticalSpacing(space);
            gv.setOnItemClickListener(itemClick);
            mLists.add(gv);
        }
        // categoryTotal is set above, so the label reads page 1 of the new count and page 0 is
        // recorded for this category.
        scrolledToPage(page);

        EpisodeViewPagerAdapter eAdapter = new EpisodeViewPagerAdapter(this,mLists,episodes);
        episodeViewPager.setAdapter(eAdapter);
        // Keeps up to three pages on each side of the current one alive.
        episodeViewPager.setOffscreenPageLimit(3);
        setPageButtonState(page,pageCount);
    }

    private void setPageButtonState(int pageIndex,int pageCount) {
        // The checks run in order: with one page, index 0 matches both the first and the last
        // check, so next ends up disabled.
        if(pageIndex == 0){
            previouspageButton.setEnabled(false);
            nextpageButton.setEnabled(true);
            previouspageButton.invalidate();
            nextpageButton.invalidate();
        }

        if(pageIndex > 0&&pageIndex < pageCount - 1) {
            previouspageButton.setEnabled(true);
            nextpageButton.setEnabled(true);
            previouspageButton.invalidate();
            nextpageButton.invalidate();
        }

        if(pageIndex == pageCount - 1) {
            previouspageButton.setEnabled(pageIndex > 0);
            nextpageButton.setEnabled(false);
            previouspageButton.invalidate();
            nextpageButton.invalidate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lflanding, menu);
        return true;
    }

    class EpisodeOnPageChanger implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs for both swipes and setCurrentItem calls, keeping the label and buttons in step
            // with the pager.
            scrolledToPage(position);
            CRCategoryObject categoryObject = playlist.get(category);
            ArrayList<CREpisodeObject> episodes = categoryObject.episodeItems;
            float pagesize = (float) EpisodeGridViewAdapter.PAGE_SIZE;
            int pageCount = (int) Math.ceil(episodes.size() / pagesize);
            setPageButtonState(position,pageCount);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Reads the downloaded catalogue unless ignoreOnline is set or no downloaded file exists, in
     * which case it reads the named asset.
     */
    private String getJson(String fileName,boolean ignoreOnline) {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            InputStream jsonStream;
            File onlineJson = new File(pathForCategoryJson());
            if(onlineJson.exists()&&!ignoreOnline) {
                jsonStream = new FileInputStream(onlineJson);
            } else{
                AssetManager assetManager = getAssets();
                jsonStream =
                        assetManager.open(
                                fileName);
            }
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    jsonStream));
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine drops line breaks, so lines are joined with no separators, which is
                // harmless for JSON.
                stringBuilder.append(line);
            }
            bf.close();
            jsonStream.close();
        } catch (IOException e) {
            // On an I/O error, whatever was read so far, possibly nothing, is returned, and
            // parseData then fails on it.
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    private boolean parseData(String episodesJson) {
        boolean result = false;
        try {
            // Expects an object with an info map from episode id to episode data and a data array
            // of categories.
            JSONObject episodesInfo = new JSONObject(episodesJson);
            JSONObject episodeMap = episodesInfo.getJSONObject("info");
            Iterator<String> episodeMapIterator = episodeMap.keys();
            while(episodeMapIterator.hasNext()) {
                String episodeId = episodeMapIterator.next();
                JSONObject  episodeInfo = episodeMap.getJSONObject(episodeId);
                CREpisodeObject cr = CREpisodeObject.episodeFromBevaInfoAndId(episodeInfo, episodeId);
                episodeItemMap.put(episodeId, cr);
            }

            JSONArray array = episodesInfo.getJSONArray("data");
            for(int i=0;i<array.length();i++) {
                JSONObject object =array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                // Categories find their episodes through episodeItemMap, so the info section must
                // be parsed first.
                CRCategoryObject crcategory = CRCategoryObject.categoryFromBevaDictionary(object, episodeItemMap);
                playlist.add(crcategory);
                map.put("playlist_name",crcategory.categoryName);
                listcontent.add(map);
            }
            ZZManager.sharedManager().setEpisodeItemMap(episodeItemMap);
            ZZManager.sharedManager().setPlaylist(playlist);
            ZZManager.sharedManager().updateCacheList(getApplicationContext());
            // Appends to the first category every locally cached episode it lacks, taking the id
            // from the file name, e.g. 42.mp4 gives 42.
            ArrayList<CREpisodeObject> episodesItems = playlist.get(0).episodeItems;
            ArrayList<String> localCachedList = ZZManager.sharedManager().getLocalCachedList();
            for(int i=0;i<localCachedList.size();i++) {
                String episodeId = localCachedList.get(i).replace(".mp4","");
                CREpisodeObject object = episodeItemMap.get(episodeId);
                if(object!=null&&!episodesItems.contains(object)) {
                    episodesItems.add(object);
                }
            }
            // Success needs at least one episode and one category; on a JSONException the error is
            // reported and false returned, and any partly filled playlist is left for initData to
            // clear.
            if(episodeItemMap.size()>0&&playlist.size()>0){
                result = true;
            }
        } catch (JSONException e) {
            MobclickAgent.reportError(getBaseContext(), e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shares its lock with onResume, so the catalogue is never read mid-build.
     */
    private synchronized void initData() {
        ZZManager.sharedManager().setFilePathPrefix(MP4_FILE_PATH);
        String episodesJson = getJson(playlistFileName,false);
        boolean result = parseData(episodesJson);
        // On failure the partial lists are cleared and the bundled asset is parsed instead;
        // episodeItemMap is not cleared, so entries with the same id are overwritten.
        if(!result) {
            playlist.clear();
            listcontent.clear();
            episodesJson = getJson(playlistFileName,true);
            parseData(episodesJson);
        }

    }

    class DataThread extends Thread {

        @Override
        public void run() {
            initData();
            // The message is sent even if both parses failed.
            dataHandler.sendMessage(dataHandler.obtainMessage());
        }

    }

    private void scrolledToPage(int page) {
        // The only place that records the current page; the label is 1-based, e.g. page 0 of 3
        // shows as 1 of 3.
        categoryPage.put(category,page);
        String text = "第"+(page+1)+"/"+categoryTotal+"页";
        pageNumView.setText(text);
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // The first press shows the hint and stores its time; presses at 0 and 1500 ms close the
        // screen, while presses at 0 and 2500 ms just show the hint again.
        if (currentTime - touchTime >= waitTime) {
            Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT).show();
            touchTime = currentTime;
        } else {
            finish();
        }
    }
}
