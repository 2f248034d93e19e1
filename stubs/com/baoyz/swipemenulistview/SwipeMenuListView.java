// Stand-in for the SwipeMenuListView library's SwipeMenuListView: a ListView whose row menu (made
// by the SwipeMenuCreator) is offered on a long press of the row, as a list dialog of the item
// titles, instead of by swiping. The chosen item goes to
// OnMenuItemClickListener.onMenuItemClick(position, menu, index). The swipe direction is kept only.
package com.baoyz.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

public class SwipeMenuListView extends ListView {
    /**
     * Only this direction exists here; the library also defines DIRECTION_RIGHT.
     */
    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int swipeDirection = DIRECTION_LEFT;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // This takes the item long-click listener, so setting another one replaces it and stops
        // the menu, unlike the swiping library.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return showMenu(position);
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.swipeDirection = direction;
    }

    private boolean showMenu(final int position) {
        if (menuCreator == null) {
            return false;
        }
        final SwipeMenu menu = new SwipeMenu(getContext());
        menuCreator.create(menu);
        List<SwipeMenuItem> items = menu.getMenuItems();
        if (items.isEmpty()) {
            return false;
        }
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            String title = items.get(i).getTitle();
            titles[i] = title == null ? "" : title;
        }
        new AlertDialog.Builder(getContext())
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (menuItemClickListener != null) {
                            // The return value is ignored here; the library leaves the menu open
                            // when it is true.
                            menuItemClickListener.onMenuItemClick(position, menu, which);
                        }
                    }
                })
                .show();
        return true;
    }
}
