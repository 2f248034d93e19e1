// Stand-in for the SwipeMenuListView library's SwipeMenuCreator: fills the menu offered for a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
