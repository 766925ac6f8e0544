/*
 * Process-wide mutable request settings: an API key and the root URL that every request is
 * resolved against.
 */
package com.renlerex.toysvideo.common.api;

public class ApiConfig {

    public static String key = "";
    // Read at each call, so that a run or a test can point the app at its own server.
    public static String baseUrl = "http://localhost:8080/";
}
