/*
 * One video as Gson reads it from list replies and writes it into intent extras: an id string and
 * a snippet.
 */
package com.renlerex.toysvideo.common.entity;

public class VideoModel {

    private String id;
    private SnippetModel snippet;

    public void setId(String id) {
        this.id = id;
    }

    public SnippetModel getSnippet() {
        return snippet;
    }

    public void setSnippet(SnippetModel snippet) {
        this.snippet = snippet;
    }
}
