/*
 * Snippet shared by videos and search hits. Gson fills only channelId and title and skips every
 * other key in the JSON.
 */
package com.renlerex.toysvideo.common.entity;

public class SnippetModel {

    private String channelId;
    private String title;

    public String getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }
}
