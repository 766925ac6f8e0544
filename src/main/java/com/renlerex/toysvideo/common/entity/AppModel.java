/*
 * A promoted app: its package name, plus a flag that records whether it has already been shown.
 */
package com.renlerex.toysvideo.common.entity;

import com.google.gson.annotations.SerializedName;

public class AppModel {

    /**
     * package is a Java keyword, so the JSON key is mapped onto this field instead.
     */
    @SerializedName("package")
    private String mPackage;
    private boolean showed;

    public String getmPackage() {
        return mPackage;
    }

    public boolean getShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }
}
