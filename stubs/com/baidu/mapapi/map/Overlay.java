// Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap; remove() takes it off
// the map it was added to.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    Overlay() {
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }
}
