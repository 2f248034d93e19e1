/*
 * Keeps province, city and area names in three parallel static lists and builds bigkoo pickers
 * over them. loadCityData must run first: it reads the ChineseCities.json asset and fills the
 * lists. getAddress and createCityPicker then index those lists by the same province and city
 * positions. createDatePicker does not use this data.
 */
package com.garvalin.app.libcommon.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityPicker {

    private static final String TAG = CityPicker.class.getSimpleName();
    /**
     * Indexed by province position; cities and areas share this outer index, so entry p of each
     * list refers to the same province. Null until loadCityData runs.
     */
    public static ArrayList<String> provinces;
    /**
     * cities.get(p).get(c) is city c of province p.
     */
    public static ArrayList<List<String>> cities;
    /**
     * areas.get(p).get(c) lists the area names of city c in province p.
     */
    public static ArrayList<List<List<String>>> areas;

    private CityPicker() {
    }

    /** bigkoo 使用此筛选器
     * @return 省市区拼接后的地址*/
    public static String getAddress(int provinceIndex, int cityIndex, int areaIndex) {
        // Joins the three names with no separator; for example, indices (0, 1, 2) join
        // provinces[0], cities[0][1] and areas[0][1][2]. An out-of-range index throws
        // IndexOutOfBoundsException, and a call before loadCityData throws NullPointerException.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(provinces.get(provinceIndex)).
                append(cities.get(provinceIndex).get(cityIndex)).append(areas.get(provinceIndex).get(cityIndex).get(areaIndex));
        return stringBuilder.toString();
    }

    /** 加载可选日历ui框*/
    public static TimePickerView createDatePicker(Context context, TimePickerView.OnTimeSelectListener timePickListener) {
        TimePickerView pv = new TimePickerView(context, TimePickerView.Type.YEAR_MONTH_DAY);
        // Limits years to 1950 through 2050 and opens on today's date.
        pv.setRange(1950, 2050);
        pv.setTime(new Date());
        //设置是否循环滚动
        pv.setCyclic(false);
        pv.setCancelable(true);
        pv.setOnTimeSelectListener(timePickListener);
        return pv;
    }

    /** 加载可选ui框*/
    public static OptionsPickerView createCityPicker(Context context, OptionsPickerView.OnOptionsSelectListener cityListener) {
        OptionsPickerView pv = new OptionsPickerView(context);
        // The three static lists feed the picker's columns, so they must already be loaded.
        pv.setPicker(provinces, cities, areas, true);
        pv.setTitle("选择城市");
        pv.setCyclic(false, true, true);
        // Preselects province 18, city 1 and area 2 by index, which requires the loaded data to
        // have that many entries.
        pv.setSelectOptions(18,1,2);
        pv.setOnoptionsSelectListener(cityListener);
        return pv;
    }

    /** 加载城市数据 初始化数据*/
    public static void loadCityData(Context context) {
        ArrayList<String> provinceList = new ArrayList<>();
        ArrayList<List<String>> cityList = new ArrayList<>();
        ArrayList<List<List<String>>> areaList = new ArrayList<>();
        AssetManager am = context.getAssets();
        // The whole asset is buffered in memory, 1024 bytes per read, before any parsing.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedInputStream bis = null;
        int i;
        try {
            byte[] temp = new byte[1024];
            InputStream is = am.open("ChineseCities.json", AssetManager.ACCESS_STREAMING);
            bis = new BufferedInputStream(is);
            while ((i = bis.read(temp)) != -1) {
                bos.write(temp, 0, i);
            }
            // bos.toString() decodes the bytes with the platform default charset.
            JSONArray provinceArray = new JSONArray(bos.toString());
            if (provinceArray != null) {
                for (int provinceCount = 0; provinceCount < provinceArray.length(); provinceCount++) {
                    JSONObject provinceObj = provinceArray.optJSONObject(provinceCount);
                    // A province without "name" makes getString throw JSONException and ends the
                    // load. A missing city name becomes "" through optString instead.
                    provinceList.add(provinceObj.getString("name"));
                    JSONArray cityArray = provinceObj.optJSONArray("city");
                    List<String> cityNames = new ArrayList<>();
                    List<List<String>> cityAreas = new ArrayList<>();
                    // A missing "city" or "area" array yields an empty list, so the nested lists
                    // stay aligned with their parent index.
                    if (cityArray != null) {
                        for (int cityCount = 0; cityCount < cityArray.length(); cityCount++) {
                            JSONObject cityObj = cityArray.optJSONObject(cityCount);
                            cityNames.add(cityObj.optString("name"));
                            List<String> areaNames = new ArrayList<>();
                            JSONArray areaArray = cityObj.optJSONArray("area");
                            if (areaArray != null) {
                                for (int areaCount = 0; areaCount < areaArray.length(); areaCount++) {
                                    areaNames.add(areaArray.getString(areaCount));
                                }
                            }
                            cityAreas.add(areaNames);
                        }
                    }
                    // Added for every province, even one with no cities, so cities and areas keep
                    // one entry per province.
                    areaList.add(cityAreas);
                    cityList.add(cityNames);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Assigned in finally, so after an IO or JSON error the lists hold whatever was parsed
            // before the failure rather than staying null.
            provinces = provinceList;
            cities = cityList;
            areas = areaList;
        }
    }
}
