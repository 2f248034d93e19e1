// Stand-in for the SwipeMenuListView library's SwipeMenuItem: one menu entry, keeping what the
// creator sets (title size, title colour, title string resource, icon resource, background
// resource, width in px).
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

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitle(int titleRes) {
        this.title = context.getString(titleRes);
    }

    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setBackground(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setWidth(int width) {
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
