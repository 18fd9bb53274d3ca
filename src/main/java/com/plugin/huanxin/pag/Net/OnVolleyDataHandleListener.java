package com.plugin.huanxin.pag.Net;

import java.util.Map;

/**
 * What RequestManager makes of an app server answer, always called on the main thread.
 */
public interface OnVolleyDataHandleListener {

    /**
     * code 0 with an object as data; nested objects are HashMaps and arrays ArrayLists.
     */
    void onDataHandleSuccess(Map<String, Object> dataMap);

    /**
     * Any other code, or no usable answer.
     */
    void onDataHandleFailed(String errorCode, String errorMsg);

    /**
     * code 0 whose data is not an object: the data's text.
     */
    void onDataHandleExtra(String extraStr);
}
