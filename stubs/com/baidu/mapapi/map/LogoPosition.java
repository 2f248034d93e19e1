// Stand-in for the Baidu map SDK's LogoPosition: where the map draws its logo (only the value the
// callers use).
package com.baidu.mapapi.map;

public enum LogoPosition {
    logoPostionRightTop
}
