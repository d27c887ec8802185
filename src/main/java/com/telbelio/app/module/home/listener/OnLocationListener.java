/*
 * Declares a callback that receives a selected district as a JSON object and returns a boolean.
 */
package com.telbelio.app.module.home.listener;

import com.alibaba.fastjson.JSONObject;

public interface OnLocationListener {
    /**
     * 城市切换
     * @param district
     * @return
     */
    boolean select(JSONObject district);
}
