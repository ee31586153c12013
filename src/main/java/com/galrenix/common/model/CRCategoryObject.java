/*
 * Builds a category by resolving its list of episode ids against an already parsed id-to-episode
 * map. The map from the "info" object must therefore be built before categories are read.
 */
package com.galrenix.common.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One category of the catalogue, from an element of the "data" array of category.json.
 */
public class CRCategoryObject {

    public String categoryName;

    public ArrayList<CREpisodeObject> episodeItems = new ArrayList<CREpisodeObject>();

    public static CRCategoryObject categoryFromBevaDictionary(JSONObject dictionary,
            HashMap<String, CREpisodeObject> episodeItemMap) throws JSONException {
        CRCategoryObject category = new CRCategoryObject();
        category.categoryName = dictionary.getString("name");
        JSONArray ids = dictionary.getJSONArray("episodes");
        for (int i = 0; i < ids.length(); i++) {
            // Ids missing from the map are skipped silently, so a category can end up with fewer
            // episodes than ids, or none. JSON order is kept, and a repeated id adds the same
            // object twice.
            CREpisodeObject episode = episodeItemMap.get(ids.getString(i));
            if (episode != null) {
                category.episodeItems.add(episode);
            }
        }
        return category;
    }
}
