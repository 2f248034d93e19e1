/*
 * Profile update with nickname, sex and birthday; userBirthday is sent under the birthday key.
 */
package com.garvalin.app.shellpark.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class ModifyUserInfoRequest {
    @JSONField(name = "nickname")
    public String nickName;

    @JSONField(name = "sex")
    public String sex;

    @JSONField(name = "birthday")
    public String userBirthday;
}
