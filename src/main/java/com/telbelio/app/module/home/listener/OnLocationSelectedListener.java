/*
 * Declares a callback that receives a selected location as a LocationInfo and returns a boolean.
 */
package com.telbelio.app.module.home.listener;

import com.telbelio.android.common.pojo.LocationInfo;

public interface OnLocationSelectedListener {
    /**
     * 城市切换
     * @param locationInfo
     * @return
     */
    boolean select(LocationInfo locationInfo);
}
