/*
 * Gson target for app/promotions: an active flag and the list of promoted apps. The list is null
 * if the reply omits it.
 */
package com.renlerex.toysvideo.common.entity;

import java.util.List;

public class PromoteModel {

    private boolean active;
    private List<AppModel> data;

    public boolean isActive() {
        return active;
    }

    public List<AppModel> getData() {
        return data;
    }
}
