/*
 * Plain holder for a list row's root view, three text views and a badge view.
 */
package com.garvalin.app.shellpark;

import android.view.View;
import android.widget.TextView;

public class ItemViewHolder {
    public View root;
    public TextView title;
    public TextView subtitle;
    public TextView detail;
    public View badge;
}
