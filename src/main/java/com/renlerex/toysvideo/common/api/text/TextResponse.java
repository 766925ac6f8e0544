/*
 * Gson target for app-server replies that are an object with a single text string.
 */
package com.renlerex.toysvideo.common.api.text;

public class TextResponse {

    private String text;

    public String getText() {
        return text;
    }
}
