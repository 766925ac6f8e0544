/*
 * Global on/off switches for ads and promotions, held as mutable statics for the whole app.
 */
package com.renlerex.toysvideo.common.ad;

public class AdSettings {

    public static boolean showAds;
    public static boolean showPromote;
}
