/*
 * Gson target for a search reply. The items field stays null when the JSON has no items key.
 */
package com.renlerex.toysvideo.common.api.search;

import com.renlerex.toysvideo.common.entity.SearchModel;

import java.util.List;

public class SearchResponse {

    private List<SearchModel> items;

    public List<SearchModel> getItems() {
        return items;
    }
}
