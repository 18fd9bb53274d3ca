/*
 * Builds one process-wide Volley queue, with a disk cache under the app's cache dir, and sends
 * form POSTs to the base URL plus a path. Volley delivers answers and errors on the main thread.
 * handleResponse reads the code field and, on success, toMap and toValue turn the data tree into
 * maps and lists recursively. Transport errors skip handleResponse and go straight to
 * onDataHandleFailed.
 */
package com.plugin.huanxin.pag.Net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.plugin.huanxin.pag.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Posts forms to the app server with Volley and hands the answer to the listener on the main
 * thread. init must run before the first request.
 */
public class RequestManager {

    /**
     * The system property that points the app at another app server than Constant.BASE_URL.
     */
    public static final String BASE_URL_PROPERTY = "kbm.base_url";
    private static RequestQueue mRequestQueue;

    public static synchronized void init(Context context) {
        // The null check makes init idempotent: later calls, from any Context, keep the first
        // queue and its "volley" cache directory.
        if (mRequestQueue == null) {
            File cacheDir = new File(context.getCacheDir(), "volley");
            mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
    }

    public static String getBaseUrl() {
        // The property is read on every request, so setting it takes effect from the next call on.
        // The path is appended as is, so either the base or the path must bring the slash between
        // them.
        return System.getProperty(BASE_URL_PROPERTY, Constant.BASE_URL);
    }

    /**
     * @param shouldCache whether Volley may answer from its cache; false is the plain form post.
     */
    public static void startRequest(String path, final Map<String, String> params, boolean shouldCache,
                                    final OnVolleyDataHandleListener listener) {
        StringRequest request = new StringRequest(Request.Method.POST, getBaseUrl() + path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response, listener);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No networkResponse means no HTTP answer arrived, as on a timeout or lost
                // connection, and is reported as "-1"; otherwise the HTTP status is used, e.g.
                // "500". String.valueOf turns a missing message into the text "null".
                String code = error.networkResponse == null ? "-1" : String.valueOf(error.networkResponse.statusCode);
                listener.onDataHandleFailed(code, String.valueOf(error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map into the body; a null or empty map sends no body.
                return params;
            }
        };
        request.setShouldCache(shouldCache);
        mRequestQueue.add(request);
    }

    private static void handleResponse(String response, OnVolleyDataHandleListener listener) {
        try {
            JSONObject json = new JSONObject(response);
            // optString turns a numeric 0 into "0", so {"code":0} and {"code":"0"} both count as
            // success; a missing code gives "" and fails.
            String code = json.optString("code");
            if (!"0".equals(code)) {
                listener.onDataHandleFailed(code, json.optString("msg"));
                return;
            }
            Object data = json.opt("data");
            if (data instanceof JSONObject) {
                listener.onDataHandleSuccess(toMap((JSONObject) data));
            } else {
                // A string, number, array or absent data lands here: {"code":0,"data":"ok"} gives
                // "ok", and no data at all gives "".
                listener.onDataHandleExtra(json.optString("data"));
            }
        } catch (JSONException e) {
            // The answer was not a JSON object at all, so it is reported as code "-1" with the
            // parser's message.
            listener.onDataHandleFailed("-1", e.getMessage());
        }
    }

    private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through, and JSON null becomes Java null, so
        // {"a":[1,null]} maps a to [1, null].
        return value == JSONObject.NULL ? null : value;
    }
}
