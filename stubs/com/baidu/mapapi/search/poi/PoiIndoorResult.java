// Stand-in for the Baidu map SDK's PoiIndoorResult: only its type is needed (a listener's
// argument); this stand-in never delivers one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
