// Part of the stand-in for the Baidu POI search server: the small list of places it searches.
// Coordinates are approximate.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PoiPlaces {
    static final List<PoiInfo> ALL;

    static {
        List<PoiInfo> places = new ArrayList<PoiInfo>();
        places.add(place("深圳", "深圳北站", "深圳市龙华区民治街道致远中路28号", 22.6093, 114.0293));
        places.add(place("深圳", "华强北商业街", "深圳市福田区华强北路", 22.5465, 114.0885));
        places.add(place("深圳", "世界之窗", "深圳市南山区深南大道9037号", 22.5403, 113.9788));
        places.add(place("深圳", "深圳湾公园", "深圳市南山区滨海大道", 22.5172, 113.9531));
        places.add(place("深圳", "深圳宝安国际机场", "深圳市宝安区航站四路", 22.6392, 113.8201));
        places.add(place("深圳", "万象城停车场", "深圳市罗湖区宝安南路1881号", 22.5431, 114.1122));
        places.add(place("广州", "广州塔", "广州市海珠区阅江西路222号", 23.1124, 113.3312));
        places.add(place("广州", "广州南站", "广州市番禺区石壁街道南站北路", 22.9951, 113.2762));
        places.add(place("北京", "北京南站", "北京市丰台区永外大街车站路12号", 39.8721, 116.3851));
        places.add(place("北京", "三里屯太古里停车场", "北京市朝阳区三里屯路19号", 39.9381, 116.4601));
        ALL = Collections.unmodifiableList(places);
    }

    private PoiPlaces() {
    }

    private static PoiInfo place(String city, String name, String address, double lat, double lng) {
        PoiInfo info = new PoiInfo();
        info.city = city;
        info.name = name;
        info.address = address;
        info.location = new LatLng(lat, lng);
        return info;
    }

    /**
     * Places of the city (with or without the trailing "市") whose name or address contains the
     * keyword, ignoring case. A blank keyword or unknown city matches nothing. The PoiInfo objects
     * are copies.
     */
    static List<PoiInfo> search(String city, String keyword) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        if (city == null || keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        String wantedCity = normaliseCity(city);
        String wanted = keyword.trim().toLowerCase();
        for (PoiInfo place : ALL) {
            if (!place.city.equals(wantedCity)) {
                continue;
            }
            if (place.name.toLowerCase().contains(wanted) || place.address.toLowerCase().contains(wanted)) {
                found.add(place(place.city, place.name, place.address,
                        place.location.latitude, place.location.longitude));
            }
        }
        return found;
    }

    private static String normaliseCity(String city) {
        String trimmed = city.trim();
        if (trimmed.endsWith("市")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }
}
