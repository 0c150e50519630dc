// Stand-in for the docomo Linking SDK (com.nttdocomo.android.sdaiflib), which no package registry
// serves. The real SDK forwards a notification to a paired Linking device; here send() only writes
// the title and text to the log.
package com.nttdocomo.android.sdaiflib;

import android.content.Context;
import android.util.Log;

public class SendNotification {

    private static final String TAG = "SendNotification";

    private String title;
    private String text;

    public SendNotification(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void send() {
        Log.i(TAG, title + ": " + text);
    }

    public void clear() {
        title = null;
        text = null;
    }
}
