// Stand-in for the TakePhoto library's context wrapper (named c as called): c.a(activity) wraps
// the activity that asks for permissions; b() gives it back.
package com.jph.takephoto.model;

import android.app.Activity;

public class c {
    private final Activity activity;

    private c(Activity activity) {
        this.activity = activity;
    }

    public static c a(Activity activity) {
        return new c(activity);
    }

    public Activity b() {
        return activity;
    }
}
