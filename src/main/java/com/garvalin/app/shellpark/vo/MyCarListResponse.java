/*
 * The user's bound cars, together with the list size and the most cars the user may bind.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class MyCarListResponse {
    @JSONField(name = "car_list_size")
    public int listSize;

    @JSONField(name = "max_bind_car")
    public int maxBindCar;

    @JSONField(name = "car_list")
    public CarInfo[] carInfo;
}
