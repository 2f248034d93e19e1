// Stand-in for the SwipeMenuListView library's SwipeMenuItem: one menu entry, keeping what the
// creator sets through the short setter names the callers use: a = title size, b = title colour,
// c = title string resource, d = icon resource, e = background resource, f = width in px.
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
    private final Context context;
    private String title;
    private int titleSize;
    private int titleColor;
    private int iconRes;
    private int backgroundRes;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void a(int titleSize) {
        this.titleSize = titleSize;
    }

    public void b(int titleColor) {
        this.titleColor = titleColor;
    }

    public void c(int titleRes) {
        this.title = context.getString(titleRes);
    }

    public void d(int iconRes) {
        this.iconRes = iconRes;
    }

    public void e(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void f(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getIcon() {
        return iconRes;
    }

    public int getBackground() {
        return backgroundRes;
    }

    public int getWidth() {
        return width;
    }
}
