/*
 * Gson target for a video list reply. The items field stays null when the reply lacks that key.
 */
package com.renlerex.toysvideo.common.api.video;

import com.renlerex.toysvideo.common.entity.VideoModel;

import java.util.List;

public class VideoListResponse {

    private List<VideoModel> items;

    public List<VideoModel> getItems() {
        return items;
    }
}
