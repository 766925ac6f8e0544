/*
 * One search hit. Its video id is nested as id.videoId rather than being a plain string as in
 * VideoModel, and it carries a snippet beside it.
 */
package com.renlerex.toysvideo.common.entity;

public class SearchModel {

    private Id id;
    private SnippetModel snippet;

    public Id getId() {
        return id;
    }

    public SnippetModel getSnippet() {
        return snippet;
    }

    public static class Id {

        private String videoId;

        public String getVideoId() {
            return videoId;
        }
    }
}
