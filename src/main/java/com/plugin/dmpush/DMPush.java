/*
 * Cordova plugin whose "echo" action, given a non-empty first argument, turns on Umeng push for
 * the current activity, reports the app start to it and returns the argument to JavaScript.
 */
package com.plugin.dmpush;

import com.umeng.message.PushAgent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class echoes a string called from JavaScript.
 */
public class DMPush extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only "echo" is handled here; args.getString(0) throws JSONException out of execute when
        // there is no first argument.
        if (action.equals("echo")) {
            String message = args.getString(0);
            this.echo(message, callbackContext);
            return true;
        }
        return false;
    }

    private void echo(String message, CallbackContext callbackContext) {
        // An empty string gets the error, and the push calls run only for non-empty input.
        if (message != null && message.length() > 0) {
            PushAgent mPushAgent = PushAgent.getInstance(cordova.getActivity());
            mPushAgent.enable();

            PushAgent.getInstance(cordova.getActivity()).onAppStart();
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
}
