/*
 * Stand-in for the Hyphenate chat SDK (no registry reachable here serves it): the callback of the
 * chat service's calls.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
