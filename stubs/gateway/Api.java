// Part of the stand-in for the app's backend gateway (see Gateway): what each endpoint does. Answers
// carry the JSON names of the app's VOs; `data` is the object or array the caller's HttpCallback<T>
// declares, and is left out where T is Object.
package gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the app's backend requests from the in-memory Store it wraps. call picks a handler by
 * its "public/" or "private/" key and turns away any private key with 40002 when no user is given.
 * Each handler checks its JSONObject fields, changes the Store's maps in place and returns a Reply
 * holding a result code, a Chinese message and optional data. The multipart uploads and
 * lastSmsCode come in through their own synchronized methods, so every handler runs under a lock
 * on this Api. Payment answers are built locally in the shapes of WeChat Pay and Alipay, and no
 * code here ever marks an order paid.
 */
final class Api {
    static final int OK = 0;
    static final int BAD_REQUEST = 10000;
    static final int BAD_SIGN = 10001;
    static final int BAD_PARAM = 10002;
    static final int NO_SUCH_PATH = 10004;
    static final int BAD_SMS_CODE = 30001;
    static final int PHONE_TAKEN = 30002;
    static final int PHONE_UNKNOWN = 30003;
    static final int USERNAME_PWD_ERROR = 30009;     // LoginResponse.RESPONSE_CODE_USERNAME_PWD_ERROR
    static final int NO_SUCH_CAR = 30010;
    static final int NO_SUCH_LOT = 30011;
    static final int NOT_PARKING = 30012;
    static final int NO_SUCH_ORDER = 30013;
    static final int NO_SUCH_HOUSE = 30014;
    static final int NO_SUCH_PASS = 30015;
    static final int NEED_OWNER_INFO = 30016;
    static final int PASS_EXPIRED = 30017;
    static final int NO_MORE_DATA = 30018;           // wankeBuilding load-more stops on this
    static final int CAR_REFUSED = 30019;
    static final int ALIPAY_NOT_OPEN = 30020;
    static final int NO_ONLINE_PAY = 30021;
    static final int NO_SUCH_ADDRESS = 30023;
    static final int NOTHING_TO_PAY = 30027;
    static final int TOKEN_INVALID = 40002;

    private static final int WANKE_PAGE_SIZE = 20;
    private static final Set<String> SMS_TYPES = new HashSet<String>();

    static {
        Collections.addAll(SMS_TYPES, "appRegist", "appLogin", "appModifyPWD");
    }

    static final class Reply {
        final int code;
        final String desc;
        final Object data;      // JSONObject, JSONArray or null

        Reply(int code, String desc, Object data) {
            this.code = code;
            this.desc = desc;
            this.data = data;
        }
    }

    static Reply ok(Object data) {
        return new Reply(OK, "成功", data);
    }

    static Reply fail(int code, String desc) {
        return new Reply(code, desc, null);
    }

    private final Store s;

    Api(Store store) {
        this.s = store;
    }

    Store store() {
        return s;
    }

    /** key is "public/<name>" or "private/<name>"; user is null when the token is missing or unknown. */
    synchronized Reply call(String key, JSONObject q, boolean hasData, Store.User user, String token) {
        if (key.startsWith("private/") && user == null) {
            return fail(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        switch (key) {
            case "public/sendSmsAuthcode.do":
                return sendSmsCode(q);
            case "public/userLogin.do":
                return login(q);
            case "public/userRegister.do":
                return register(q);
            case "public/modifyPwd.do":
                return modifyPwd(q);
            case "public/homePage.do":
                return hasData ? nearbyLots(q) : home(user, token);
            case "public/homeAdvert.do":
                return adverts(q);
            case "public/checkUpdate.do":
                return checkUpdate();
            case "public/carParkInfo.do":
                return lotDetail(q);
            case "private/refreshUserInfo.do":
                return ok(userInfo(user, token));
            case "private/modifyUserInfo.do":
                return modifyUserInfo(q, user);
            case "private/logOut.do":
                s.tokens.remove(token);
                return ok(null);
            case "private/userCar.do":
                return userCars(user);
            case "private/bindCarNo.do":
                return bindCar(q, user);
            case "private/delCar.do":
                return deleteCar(q, user);
            case "private/carSecretPayment.do":
                return carSecretPayment(q, user);
            case "private/aliSecretPayment.do":
                return aliSecretPayment(q, user);
            case "private/querySecretPayment.do":
                return ok(new JSONObject().fluentPut("alipay_secret_payment", user.alipay));
            case "private/selectUserAddress.do":
                return selectAddresses(user);
            case "private/insertUserAddress.do":
                return insertAddress(q, user);
            case "private/updateUserAddress.do":
                return updateAddress(q, user);
            case "private/deleteUserAddress.do":
                return deleteAddress(q, user);
            case "private/selectCarTempFee.do":
                return queryTempFee(q);
            case "private/tempFee.do":
                return tempFee(q, user);
            case "private/monthCard.do":
                return monthCards(user);
            case "private/queryRechargeFeeRule.do":
                return rechargePrices(q, user);
            case "private/tempAndChargePay.do":
                return placeOrder(q, user);
            case "private/userParkRecord.do":
                return parkRecords(q, user);
            case "private/userTransaction.do":
                return transactions(q, user);
            case "private/wankeBuilding.do":
                return wankeBuildings(q);
            case "private/wankeHouse.do":
                return wankeHouses(q);
            case "private/wankeAuth.do":
                return wankeAuth(q, user);
            case "private/yitianHome.do":
                return ok(new JSONObject().fluentPut("yitian_url", s.base + "/pages/yitian.html"));
            default:
                return fail(NO_SUCH_PATH, "接口不存在");
        }
    }

    // ---- account ----

    private Reply sendSmsCode(JSONObject q) {
        String phone = q.getString("phone_number");
        String type = q.getString("type");
        if (!isPhone(phone) || !SMS_TYPES.contains(type)) {
            return fail(BAD_PARAM, "手机号或验证码类型不正确");
        }
        boolean known = s.users.containsKey(phone);
        if ("appRegist".equals(type) && known) {
            return fail(PHONE_TAKEN, "该手机号已注册");
        }
        if (!"appRegist".equals(type) && !known) {
            return fail(PHONE_UNKNOWN, "该手机号未注册");
        }
        Store.SmsCode code = new Store.SmsCode();
        code.code = s.randomDigits(4);
        code.expires = System.currentTimeMillis() + s.config.getIntValue("sms_code_minutes") * Store.MINUTE;
        s.smsCodes.put(phone + "|" + type, code);
        // No SMS can go out: the code goes to the log, and tests read it with Gateway.lastSmsCode.
        System.out.println("[gateway] SMS code for " + phone + " (" + type + "): " + code.code);
        return ok(null);
    }

    synchronized String lastSmsCode(String phone, String type) {
        Store.SmsCode code = s.smsCodes.get(phone + "|" + type);
        return code == null ? null : code.code;
    }

    /** A matching, unexpired code is used up. */
    private boolean useSmsCode(String phone, String type, String given) {
        String key = phone + "|" + type;
        Store.SmsCode code = s.smsCodes.get(key);
        if (code == null || code.expires < System.currentTimeMillis() || !code.code.equals(given)) {
            return false;
        }
        s.smsCodes.remove(key);
        return true;
    }

    private Reply login(JSONObject q) {
        String phone = q.getString("phone_number");
        String password = q.getString("password");
        String smsCode = q.getString("sms_authcode");
        Store.User u = phone == null ? null : s.users.get(phone);
        if (!isEmpty(smsCode)) {
            if (!useSmsCode(phone, "appLogin", smsCode)) {
                return fail(BAD_SMS_CODE, "验证码错误或已过期");
            }
            if (u == null) {
                return fail(USERNAME_PWD_ERROR, "手机号或密码错误");
            }
        } else if (u == null || isEmpty(password) || !password.equals(u.password)) {
            return fail(USERNAME_PWD_ERROR, "手机号或密码错误");
        }
        return ok(userInfo(u, s.newToken(u.phone)));
    }

    private Reply register(JSONObject q) {
        String phone = q.getString("phone_number");
        String password = q.getString("password");
        if (!isPhone(phone) || isEmpty(password)) {
            return fail(BAD_PARAM, "手机号或密码不正确");
        }
        if (s.users.containsKey(phone)) {
            return fail(PHONE_TAKEN, "该手机号已注册");
        }
        if (!useSmsCode(phone, "appRegist", q.getString("sms_authcode"))) {
            return fail(BAD_SMS_CODE, "验证码错误或已过期");
        }
        Store.User u = new Store.User();
        u.phone = phone;
        u.password = password;
        u.nickname = phone;
        s.users.put(phone, u);
        return ok(null);
    }

    private Reply modifyPwd(JSONObject q) {
        String phone = q.getString("phone_number");
        String password = q.getString("new_password");
        Store.User u = phone == null ? null : s.users.get(phone);
        if (u == null) {
            return fail(PHONE_UNKNOWN, "该手机号未注册");
        }
        if (isEmpty(password)) {
            return fail(BAD_PARAM, "新密码不能为空");
        }
        if (!useSmsCode(phone, "appModifyPWD", q.getString("sms_authcode"))) {
            return fail(BAD_SMS_CODE, "验证码错误或已过期");
        }
        u.password = password;
        return ok(null);
    }

    /** LoginResponse. */
    private JSONObject userInfo(Store.User u, String token) {
        List<Store.Car> cars = s.carsOf(u.phone);
        int unauth = 0;
        for (Store.Car c : cars) {
            if (!"2".equals(c.authStatus)) {
                unauth++;
            }
        }
        return new JSONObject(true)
                .fluentPut("access_token", token)
                .fluentPut("phone", u.phone)
                .fluentPut("expire_time", s.config.getIntValue("token_expire_seconds"))
                .fluentPut("nickname", u.nickname)
                .fluentPut("head_img_url", u.headUrl)
                .fluentPut("sex", u.sex)
                .fluentPut("birthday", u.birthday)
                .fluentPut("car_count", cars.size() - unauth)   // the app shows it as the certified cars
                .fluentPut("unauth_car_count", unauth)
                .fluentPut("alipay_secret_payment", u.alipay);
    }

    private Reply modifyUserInfo(JSONObject q, Store.User u) {
        String nickname = q.getString("nickname");
        String sex = q.getString("sex");
        String birthday = q.getString("birthday");
        if (!isEmpty(sex) && !"0".equals(sex) && !"1".equals(sex)) {
            return fail(BAD_PARAM, "性别不正确");
        }
        if (!isEmpty(birthday) && !Store.isDate(birthday)) {
            return fail(BAD_PARAM, "生日格式不正确");
        }
        if (!isEmpty(nickname)) {
            u.nickname = nickname;
        }
        if (!isEmpty(sex)) {
            u.sex = sex;
        }
        if (!isEmpty(birthday)) {
            u.birthday = birthday;
        }
        return ok(null);
    }

    /** uploadUserImg.do: a "token" field and one file. */
    synchronized Reply uploadHead(Map<String, String> fields, List<Gateway.Part> files) {
        Store.User u = s.userByToken(fields.get("token"));
        if (u == null) {
            return fail(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        if (files.isEmpty() || files.get(0).body.length == 0) {
            return fail(BAD_PARAM, "没有收到图片");
        }
        Gateway.Part file = files.get(0);
        u.headUrl = s.putFile("head-" + s.nextId() + extension(file.filename), file.body, file.contentType);
        return ok(null);
    }

    // ---- lots ----

    private Reply nearbyLots(JSONObject q) {
        final double lat = q.getDoubleValue("latitude");
        final double lng = q.getDoubleValue("longitude");
        int radius = q.getIntValue("distance");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Store.Lot l : s.lots.values()) {
            double d = Math.round(distance(lat, lng, l.lat, l.lng));
            if (d <= radius) {
                JSONObject first = firstRule(l.small);
                found.add(new JSONObject(true)
                        .fluentPut("park_id", l.id)
                        .fluentPut("carpark_name", l.name)
                        .fluentPut("address", l.address)
                        .fluentPut("latitude", l.lat)
                        .fluentPut("longitude", l.lng)
                        .fluentPut("distance", d)
                        .fluentPut("free_time_minute", String.valueOf(l.freeMinutes))
                        .fluentPut("remain_space_count", String.valueOf(l.remain))
                        .fluentPut("first_charge_minute", first == null ? "0" : first.getString("cost_time"))
                        .fluentPut("first_charge_fee", first == null ? "0" : first.getString("cost_info"))
                        .fluentPut("is_online_payment", l.wx == 1 || l.ali == 1 ? 1 : 0)
                        .fluentPut("max_fee", Fees.fen(l.maxSmall) / 100.0));
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.getDoubleValue("distance"), b.getDoubleValue("distance"));
            }
        });
        JSONArray list = new JSONArray();
        list.addAll(found);
        return ok(new JSONObject(true).fluentPut("car_count", list.size()).fluentPut("car_park_list", list));
    }

    /** The rule a driver meets first: cost_type 0, else the first one. */
    private static JSONObject firstRule(JSONArray rules) {
        for (int i = 0; i < rules.size(); i++) {
            if (rules.getJSONObject(i).getIntValue("cost_type") == 0) {
                return rules.getJSONObject(i);
            }
        }
        return rules.isEmpty() ? null : rules.getJSONObject(0);
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Reply lotDetail(JSONObject q) {
        Store.Lot l = s.lots.get(q.getString("park_id"));
        if (l == null) {
            return fail(NO_SUCH_LOT, "车场不存在");
        }
        return ok(new JSONObject(true)
                .fluentPut("park_id", l.id)
                .fluentPut("carpark_name", l.name)
                .fluentPut("province", l.province)
                .fluentPut("city", l.city)
                .fluentPut("district", l.district)
                .fluentPut("address", l.address)
                .fluentPut("longitude", l.lng)
                .fluentPut("latitude", l.lat)
                .fluentPut("total_space_count", String.valueOf(l.total))
                .fluentPut("remain_space_count", String.valueOf(l.remain))
                .fluentPut("park_type", l.parkType)
                .fluentPut("free_time_minute", String.valueOf(l.freeMinutes))
                .fluentPut("small_cost_list", l.small)
                .fluentPut("big_cost_list", l.big)
                .fluentPut("max_cost_big", l.maxBig)
                .fluentPut("max_cost_small", l.maxSmall)
                .fluentPut("weixin_onlie_pay", l.wx)
                .fluentPut("alipay_onlie_pay", l.ali)
                .fluentPut("alipay_free_secret", l.aliFree));
    }

    private Reply adverts(JSONObject q) {
        String type = q.getString("advert_type");
        JSONArray covers = new JSONArray();
        for (Store.Advert a : s.adverts) {
            if (a.type.equals(type)) {
                covers.add(new JSONObject(true)
                        .fluentPut("img_url", s.base + "/files/" + a.file)
                        .fluentPut("link_url", a.link));
            }
        }
        return ok(new JSONObject().fluentPut("mCovers", covers));
    }

    private Reply checkUpdate() {
        JSONObject r = s.release;
        return ok(new JSONObject(true)
                .fluentPut("id", r.getString("id"))
                .fluentPut("os", r.getString("os"))
                .fluentPut("version_code", r.getString("version_code"))
                .fluentPut("version_name", r.getString("version_name"))
                .fluentPut("update_info", r.getString("update_info"))
                .fluentPut("resource_path", s.base + "/files/" + r.getString("file"))
                .fluentPut("force_update", r.getString("force_update")));
    }

    // ---- cars ----

    /** Home tab: NewParkingInfoResponse[] with one entry per bound car; none without a token (logged out). */
    private Reply home(Store.User u, String token) {
        if (isEmpty(token)) {
            return ok(new JSONArray());
        }
        if (u == null) {
            return fail(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        long now = System.currentTimeMillis();
        JSONArray list = new JSONArray();
        for (Store.Car c : s.carsOf(u.phone)) {
            Store.Session session = s.openSession(c.carNo);
            JSONObject item = new JSONObject(true)
                    .fluentPut("is_parking", session == null ? "0" : "1")
                    .fluentPut("car_no", c.carNo)
                    .fluentPut("car_id", c.id)
                    .fluentPut("alipay_secret_payment", c.alipay);
            if (session != null) {
                item.fluentPut("park_id", session.parkId)
                        .fluentPut("carpark_name", s.lots.get(session.parkId).name)
                        .fluentPut("enter_time", Store.dateTime(session.enter))
                        .fluentPut("parking_duration", Store.duration(session.enter, now));
            }
            list.add(item);
        }
        return ok(list);
    }

    private JSONObject carJson(Store.Car c) {
        return new JSONObject(true)
                .fluentPut("id", c.id)
                .fluentPut("car_no", c.carNo)
                .fluentPut("remark", c.remark)
                .fluentPut("auth_status", c.authStatus)
                .fluentPut("user_id", c.owner)
                .fluentPut("license_front_url", c.frontUrl)
                .fluentPut("license_back_url", c.backUrl)
                .fluentPut("alipay_secret_payment", c.alipay);
    }

    /** MyCarListResponse; no data when there is no car (My Cars shows its empty state only then). */
    private Reply userCars(Store.User u) {
        JSONArray list = new JSONArray();
        for (Store.Car c : s.carsOf(u.phone)) {
            list.add(carJson(c));
        }
        if (list.isEmpty()) {
            return ok(null);
        }
        return ok(new JSONObject(true)
                .fluentPut("car_list_size", list.size())
                .fluentPut("max_bind_car", s.config.getIntValue("max_bind_car"))
                .fluentPut("car_list", list));
    }

    private Reply bindCar(JSONObject q, Store.User u) {
        String carNo = q.getString("car_no");
        if (isEmpty(carNo)) {
            return fail(BAD_PARAM, "车牌号不能为空");
        }
        carNo = carNo.trim().toUpperCase();
        for (Store.Car c : s.cars.values()) {
            if (c.carNo.equals(carNo)) {
                return fail(CAR_REFUSED, "该车牌已被绑定");
            }
        }
        if (s.carsOf(u.phone).size() >= s.config.getIntValue("max_bind_car")) {
            return fail(CAR_REFUSED, "绑定车辆已达上限");
        }
        Store.Car c = new Store.Car();
        c.id = s.nextId();
        c.owner = u.phone;
        c.carNo = carNo;
        c.remark = q.getString("remark") == null ? "" : q.getString("remark");
        c.created = System.currentTimeMillis();
        s.cars.put(c.id, c);
        return ok(new JSONObject(true)
                .fluentPut("id", c.id)
                .fluentPut("car_no", c.carNo)
                .fluentPut("auth_status", c.authStatus)
                .fluentPut("user_id", c.owner)
                .fluentPut("created_time", Store.dateTime(c.created))
                .fluentPut("uploaded", "0")
                .fluentPut("deleted", "0"));
    }

    private Store.Car ownCar(Store.User u, String id) {
        Store.Car c = id == null ? null : s.cars.get(id);
        return c != null && c.owner.equals(u.phone) ? c : null;
    }

    private Reply deleteCar(JSONObject q, Store.User u) {
        Store.Car c = ownCar(u, q.getString("id"));
        if (c == null) {
            return fail(NO_SUCH_CAR, "车辆不存在");
        }
        if ("1".equals(c.authStatus)) {
            return fail(CAR_REFUSED, "认证中的车辆不能删除");
        }
        s.cars.remove(c.id);
        return ok(null);
    }

    private Reply carSecretPayment(JSONObject q, Store.User u) {
        Store.Car c = ownCar(u, q.getString("car_id"));
        String open = q.getString("is_open");
        if (c == null) {
            return fail(NO_SUCH_CAR, "车辆不存在");
        }
        if (!"0".equals(open) && !"1".equals(open)) {
            return fail(BAD_PARAM, "参数错误");
        }
        if ("1".equals(open) && !"1".equals(u.alipay)) {
            return fail(ALIPAY_NOT_OPEN, "请先开通支付宝免密支付");
        }
        c.alipay = open;
        return ok(new JSONObject());
    }

    /** Opening answers the hex (UTF-8) of the URL-encoded link the app hands to Alipay. */
    private Reply aliSecretPayment(JSONObject q, Store.User u) {
        String open = q.getString("is_open");
        if (!"0".equals(open) && !"1".equals(open)) {
            return fail(BAD_PARAM, "参数错误");
        }
        u.alipay = open;
        JSONObject data = new JSONObject(true).fluentPut("is_open", open);
        if ("1".equals(open)) {
            String link = urlEncode(s.base + "/pages/alipay-agreement.html?phone=" + u.phone);
            data.put("alipay_long_string", Store.hex(link.getBytes(StandardCharsets.UTF_8)));
        }
        return ok(data);
    }

    /** uploadLicense.do: files front<carId>.png then back<carId>.png, no token. */
    synchronized Reply uploadLicense(List<Gateway.Part> files) {
        if (files.size() != 2 || files.get(0).filename == null || files.get(1).filename == null
                || !files.get(0).filename.startsWith("front") || !files.get(1).filename.startsWith("back")) {
            return fail(BAD_PARAM, "请上传行驶证正反两面照片");
        }
        String carId = stripExtension(files.get(0).filename.substring("front".length()));
        Store.Car c = s.cars.get(carId);
        if (c == null || !carId.equals(stripExtension(files.get(1).filename.substring("back".length())))) {
            return fail(NO_SUCH_CAR, "车辆不存在");
        }
        String n = s.nextId();
        c.frontUrl = s.putFile("front" + c.id + "-" + n + extension(files.get(0).filename),
                files.get(0).body, files.get(0).contentType);
        c.backUrl = s.putFile("back" + c.id + "-" + n + extension(files.get(1).filename),
                files.get(1).body, files.get(1).contentType);
        c.authStatus = "1";
        return ok(null);
    }

    // ---- addresses ----

    private JSONObject addressJson(Store.Address a) {
        return new JSONObject(true)
                .fluentPut("id", a.id)
                .fluentPut("province", a.province)
                .fluentPut("city", a.city)
                .fluentPut("district", a.district)
                .fluentPut("address", a.address);
    }

    private Reply selectAddresses(Store.User u) {
        JSONArray list = new JSONArray();
        for (Store.Address a : s.addresses.values()) {
            if (a.owner.equals(u.phone)) {
                list.add(addressJson(a));
            }
        }
        return ok(list);
    }

    private Reply insertAddress(JSONObject q, Store.User u) {
        if (isEmpty(q.getString("address"))) {
            return fail(BAD_PARAM, "请填写详细地址");
        }
        Store.Address a = new Store.Address();
        a.id = "A" + s.nextId();
        a.owner = u.phone;
        fillAddress(a, q);
        s.addresses.put(a.id, a);
        return ok(new JSONObject().fluentPut("id", a.id));
    }

    private Reply updateAddress(JSONObject q, Store.User u) {
        Store.Address a = s.addresses.get(q.getString("id"));
        if (a == null || !a.owner.equals(u.phone)) {
            return fail(NO_SUCH_ADDRESS, "地址不存在");
        }
        if (isEmpty(q.getString("address"))) {
            return fail(BAD_PARAM, "请填写详细地址");
        }
        fillAddress(a, q);
        return ok(null);
    }

    private static void fillAddress(Store.Address a, JSONObject q) {
        a.province = orEmpty(q.getString("province"));
        a.city = orEmpty(q.getString("city"));
        a.district = orEmpty(q.getString("district"));
        a.address = q.getString("address");
    }

    private Reply deleteAddress(JSONObject q, Store.User u) {
        Store.Address a = s.addresses.get(q.getString("id"));
        if (a == null || !a.owner.equals(u.phone)) {
            return fail(NO_SUCH_ADDRESS, "地址不存在");
        }
        s.addresses.remove(a.id);
        return ok(null);
    }

    // ---- temporary fees and orders ----

    /** A pass that is not expired makes the stay free. */
    private boolean coveredByPass(String carNo, String parkId) {
        Store.Pass p = s.pass(carNo, parkId);
        return p != null && s.passState(p) != 1;
    }

    private Reply queryTempFee(JSONObject q) {
        String carNo = q.getString("car_no");
        Store.Session session = carNo == null ? null : s.openSession(carNo.trim().toUpperCase());
        if (session == null) {
            return fail(NOT_PARKING, "未查询到该车辆的停车信息");
        }
        Store.Lot lot = s.lots.get(session.parkId);
        long now = System.currentTimeMillis();
        Store.Pass pass = s.pass(session.carNo, lot.id);
        long fee;
        String type, typeName;
        if (coveredByPass(session.carNo, lot.id)) {
            fee = 0;
            type = "3";
            typeName = "月卡车";
        } else {
            fee = Math.max(0, Fees.fee(lot, session.carType, session.enter, now) - paidFor(session));
            if (pass != null) {
                type = fee > 0 ? "2" : "3";
                typeName = "月卡车（已过期）";
            } else {
                type = fee > 0 ? "0" : "1";
                typeName = "临时车";
            }
        }
        return ok(new JSONObject(true)
                .fluentPut("car_no", session.carNo)
                .fluentPut("park_id", lot.id)
                .fluentPut("carpark_name", lot.name)
                .fluentPut("enter_time", Store.dateTime(session.enter))
                .fluentPut("parking_duration", Store.duration(session.enter, now))
                .fluentPut("pass_type_name", typeName)
                .fluentPut("actual_charge", Fees.yuan(fee))
                .fluentPut("actual_charge_type", type));
    }

    /** Paid temporary orders of this stay (none until a payment notice comes). */
    private long paidFor(Store.Session session) {
        long paid = 0;
        for (Store.Order o : s.orders.values()) {
            if (o.paid && "0".equals(o.type) && o.carNo.equals(session.carNo) && o.parkId.equals(session.parkId)
                    && o.created >= session.enter) {
                paid += o.feeFen;
            }
        }
        return paid;
    }

    private Store.Order newOrder(Store.User u, String type, String carNo, String parkId, long feeFen) {
        Store.Order o = new Store.Order();
        o.created = System.currentTimeMillis();
        o.no = (type.equals("0") ? "TP" : "MC") + Store.format("yyyyMMddHHmmss", o.created) + s.nextId();
        o.secret = Store.hex(s.randomBytes(8));
        o.phone = u.phone;
        o.type = type;
        o.carNo = carNo;
        o.parkId = parkId;
        o.feeFen = feeFen;
        s.orders.put(o.no, o);
        return o;
    }

    private Reply tempFee(JSONObject q, Store.User u) {
        String carNo = q.getString("car_no");
        Store.Session session = carNo == null ? null : s.openSession(carNo.trim().toUpperCase());
        if (session == null || !session.parkId.equals(q.getString("park_id"))) {
            return fail(NOT_PARKING, "未查询到该车辆的停车信息");
        }
        Store.Lot lot = s.lots.get(session.parkId);
        if (lot.wx != 1 && lot.ali != 1) {
            return fail(NO_ONLINE_PAY, "该车场不支持在线缴费");
        }
        long now = System.currentTimeMillis();
        long due = coveredByPass(session.carNo, lot.id) ? 0 : Fees.fee(lot, session.carType, session.enter, now);
        long paid = Math.min(due, paidFor(session));
        Store.Order o = newOrder(u, "0", session.carNo, lot.id, due - paid);
        JSONArray support = new JSONArray();
        if (lot.wx == 1) {
            support.add("5");
        }
        if (lot.ali == 1) {
            support.add("6");
        }
        return ok(new JSONObject(true)
                .fluentPut("car_no", session.carNo)
                .fluentPut("park_id", lot.id)
                .fluentPut("carpark_name", lot.name)
                .fluentPut("enter_time", Store.dateTime(session.enter))
                .fluentPut("time", Store.dateTime(now))
                .fluentPut("secret", o.secret)
                .fluentPut("park_time_length", Store.duration(session.enter, now))
                .fluentPut("should_charge", Fees.money(due))
                .fluentPut("disount_fee", Fees.money(0))
                .fluentPut("already_paid", Fees.money(paid))
                .fluentPut("actual_charge", Fees.money(due - paid))
                .fluentPut("max_leave_minutes", s.config.getString("max_leave_minutes"))
                .fluentPut("order_no", o.no)
                .fluentPut("pay_support_list", support));
    }

    // ---- monthly passes ----

    private Reply monthCards(Store.User u) {
        JSONArray list = new JSONArray();
        for (Store.Car c : s.carsOf(u.phone)) {
            JSONArray cards = new JSONArray();
            for (Store.Pass p : s.passes) {
                if (!p.carNo.equals(c.carNo)) {
                    continue;
                }
                Store.Lot lot = s.lots.get(p.parkId);
                int state = s.passState(p);
                // As MyMonthlyCardItemView reads them: car_status is the car's auth status (0..7),
                // auth_status the card state ("0" expiring, "1" expired, "2" valid).
                cards.add(new JSONObject(true)
                        .fluentPut("park_id", lot.id)
                        .fluentPut("carpark_name", lot.name)
                        .fluentPut("expire_time", Store.date(p.expireDay))
                        .fluentPut("car_status", Integer.parseInt(c.authStatus))
                        .fluentPut("is_can_recharge", state == 1 ? 0 : 1)
                        .fluentPut("car_id", c.id)
                        .fluentPut("car_no", c.carNo)
                        .fluentPut("license_front_url", c.frontUrl)
                        .fluentPut("license_back_url", c.backUrl)
                        .fluentPut("auth_status", String.valueOf(state))
                        .fluentPut("is_wanke", lot.projectCode != null ? 1 : 0)
                        .fluentPut("is_need_wanke_auth", p.needAuth ? 1 : 0));
            }
            list.add(new JSONObject(true).fluentPut("car_no", c.carNo).fluentPut("month_card_list", cards));
        }
        return ok(list);
    }

    /** SelectMonthlyCardOrderResponse: one pending monthly order per price of the lot. */
    private Reply rechargePrices(JSONObject q, Store.User u) {
        Store.Car car = s.carOf(u.phone, q.getString("car_no"));
        if (car == null) {
            return fail(NO_SUCH_CAR, "车辆不存在");
        }
        Store.Lot lot = s.lots.get(q.getString("park_id"));
        if (lot == null) {
            return fail(NO_SUCH_LOT, "车场不存在");
        }
        Store.Pass pass = s.pass(car.carNo, lot.id);
        if (pass == null) {
            return fail(NO_SUCH_PASS, "未找到该车辆的月卡");
        }
        if (pass.needAuth) {
            return fail(NEED_OWNER_INFO, "请先补充业主信息");
        }
        if (s.passState(pass) == 1) {
            return fail(PASS_EXPIRED, "月卡已过期，不支持续费");
        }
        if (lot.monthly.isEmpty()) {
            return fail(NO_ONLINE_PAY, "该车场暂不支持月卡续费");
        }
        long start = Math.max(Store.today(), pass.expireDay + Store.DAY);
        JSONArray prices = new JSONArray();
        for (int i = 0; i < lot.monthly.size(); i++) {
            JSONObject price = lot.monthly.getJSONObject(i);
            int months = price.getIntValue("months");
            Store.Order o = newOrder(u, "1", car.carNo, lot.id, Fees.fen(price.getString("money")));
            o.months = months;
            o.period = price.getString("display");
            o.endDate = Store.addMonths(start, months) - Store.DAY;
            prices.add(new JSONObject(true)
                    .fluentPut("index", String.valueOf(i))
                    .fluentPut("period", price.getString("period"))
                    .fluentPut("display", o.period)
                    .fluentPut("money", Fees.money(o.feeFen))
                    .fluentPut("car_no", car.carNo)
                    .fluentPut("park_id", lot.id)
                    .fluentPut("end_date", Store.date(o.endDate))
                    .fluentPut("order_no", o.no)
                    .fluentPut("unit", String.valueOf(months))
                    .fluentPut("secret", o.secret));
        }
        return ok(new JSONObject(true)
                .fluentPut("carpark_name", lot.name)
                .fluentPut("start_date", Store.date(start))
                .fluentPut("price_list", prices));
    }

    /** PlaceOrderResponse. The order stays unpaid: no payment notice ever comes. */
    private Reply placeOrder(JSONObject q, Store.User u) {
        Store.Order o = s.orders.get(q.getString("order_no"));
        if (o == null || !o.phone.equals(u.phone) || !o.secret.equals(q.getString("secret"))
                || !o.parkId.equals(q.getString("park_id"))) {
            return fail(NO_SUCH_ORDER, "订单不存在或已失效");
        }
        if (o.paid || o.feeFen <= 0) {
            return fail(NOTHING_TO_PAY, "该订单无需支付");
        }
        Store.Lot lot = s.lots.get(o.parkId);
        String payType = q.getString("pay_type");
        long now = System.currentTimeMillis();
        String body = lot.name + ("0".equals(o.type) ? "-停车费" : "-月卡续费" + o.period);
        if ("5".equals(payType) && lot.wx == 1) {
            String appId = s.config.getString("wx_appid"), mchId = s.config.getString("wx_mch_id");
            String prepayId = "wx" + Store.format("yyyyMMddHHmmss", now) + Store.hex(s.randomBytes(8));
            String nonce = Store.hex(s.randomBytes(16));
            String timeStamp = Store.format("yyyyMMddHHmmss", now);
            // WeChat Pay's APP signing adds "&key=" and the merchant's API key to the sorted
            // fields before taking the MD5. This stub hashes the six fields with no key at all. It
            // also makes prepay_id from the time and random bytes instead of getting it from
            // WeChat's unified order, so WeChat knows neither value.
            String sign = md5("appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + mchId
                    + "&prepayid=" + prepayId + "&timestamp=" + timeStamp).toUpperCase();
            return ok(new JSONObject(true)
                    .fluentPut("appid", appId)
                    .fluentPut("prepay_id", prepayId)
                    .fluentPut("nonce_str", nonce)
                    .fluentPut("mch_id", mchId)
                    .fluentPut("timeStamp", timeStamp)
                    .fluentPut("sign", sign)
                    .fluentPut("body", body)
                    .fluentPut("out_trade_no", o.no)
                    .fluentPut("total_fee", String.valueOf(o.feeFen))
                    .fluentPut("spbill_create_ip", "127.0.0.1")
                    .fluentPut("notify_url", s.base + "/notify/weixin")
                    .fluentPut("trade_type", "APP")
                    .fluentPut("time_start", timeStamp)
                    .fluentPut("time_expire", Store.format("yyyyMMddHHmmss", now + 15 * Store.MINUTE)));
        }
        if ("6".equals(payType) && lot.ali == 1) {
            String biz = new JSONObject(true)
                    .fluentPut("out_trade_no", o.no)
                    .fluentPut("total_amount", Fees.yuan(o.feeFen))
                    .fluentPut("subject", body)
                    .fluentPut("product_code", "QUICK_MSECURITY_PAY").toJSONString();
            String unsigned = "app_id=" + s.config.getString("alipay_app_id") + "&biz_content=" + urlEncode(biz)
                    + "&charset=utf-8&method=alipay.trade.app.pay&notify_url=" + urlEncode(s.base + "/notify/alipay")
                    + "&sign_type=RSA2&timestamp=" + urlEncode(Store.dateTime(now)) + "&version=1.0";
            // With sign_type RSA2, Alipay expects a Base64 RSA signature over SHA-256 of the
            // sorted unsigned string. This stub appends a hex MD5 of that string instead, so
            // Alipay's own signature check would not accept it.
            String orderString = unsigned + "&sign=" + md5(unsigned);
            return ok(new JSONObject(true)
                    .fluentPut("alipay", Store.hex(orderString.getBytes(StandardCharsets.UTF_8)))
                    .fluentPut("out_trade_no", o.no)
                    .fluentPut("total_fee", String.valueOf(o.feeFen))
                    .fluentPut("body", body));
        }
        return fail(NO_ONLINE_PAY, "该车场不支持此支付方式");
    }

    // ---- history ----

    private Reply parkRecords(JSONObject q, Store.User u) {
        Set<String> plates = new HashSet<String>();
        for (Store.Car c : s.carsOf(u.phone)) {
            plates.add(c.carNo);
        }
        List<Store.Record> mine = new ArrayList<Store.Record>();
        for (Store.Record r : s.records) {
            if (plates.contains(r.carNo)) {
                mine.add(r);
            }
        }
        Collections.sort(mine, new Comparator<Store.Record>() {
            @Override
            public int compare(Store.Record a, Store.Record b) {
                return Long.compare(b.exit, a.exit);
            }
        });
        List<String> ids = new ArrayList<String>();
        for (Store.Record r : mine) {
            ids.add(r.id);
        }
        int[] page = page(ids, q);
        JSONArray list = new JSONArray();
        for (Store.Record r : mine.subList(page[0], page[1])) {
            list.add(new JSONObject(true)
                    .fluentPut("carpark_name", s.lots.get(r.parkId).name)
                    .fluentPut("pass_plate_number", r.carNo)
                    .fluentPut("enter_time", Store.dateTime(r.enter))
                    .fluentPut("exit_time", Store.dateTime(r.exit))
                    .fluentPut("park_time", Store.duration(r.enter, r.exit))
                    .fluentPut("exit_practice_charge", Fees.money(r.feeFen))
                    .fluentPut("exit_pay_type", r.payType));
        }
        return ok(new JSONObject(true).fluentPut("nextId", page[1] < ids.size() ? ids.get(page[1]) : "")
                .fluentPut("record_list", list));
    }

    private Reply transactions(JSONObject q, Store.User u) {
        List<Store.Txn> mine = new ArrayList<Store.Txn>();
        for (Store.Txn t : s.txns) {
            if (t.phone.equals(u.phone)) {
                mine.add(t);
            }
        }
        Collections.sort(mine, new Comparator<Store.Txn>() {
            @Override
            public int compare(Store.Txn a, Store.Txn b) {
                return Long.compare(b.time, a.time);
            }
        });
        List<String> ids = new ArrayList<String>();
        for (Store.Txn t : mine) {
            ids.add(t.id);
        }
        int[] page = page(ids, q);
        JSONArray list = new JSONArray();
        for (Store.Txn t : mine.subList(page[0], page[1])) {
            JSONObject item = new JSONObject(true)
                    .fluentPut("type", t.type)
                    .fluentPut("carpark_name", s.lots.get(t.parkId).name)
                    .fluentPut("car_no", t.carNo)
                    .fluentPut("transaction_code", t.code)
                    .fluentPut("transaction_time", Store.dateTime(t.time))
                    .fluentPut("transaction_method", t.method)
                    .fluentPut("tran_money", Fees.money(t.moneyFen));
            if ("0".equals(t.type)) {
                item.fluentPut("enter_time", Store.dateTime(t.enter)).fluentPut("park_time", Store.duration(t.enter, t.exit));
            } else {
                item.fluentPut("recharge_period", t.period).fluentPut("end_date", Store.date(t.endDate));
            }
            list.add(item);
        }
        return ok(new JSONObject(true).fluentPut("nextId", page[1] < ids.size() ? ids.get(page[1]) : "")
                .fluentPut("transaction_list", list));
    }

    /** [from, to) for nextId ("" = first page; the id of the first row to show) and pageSize. */
    private static int[] page(List<String> ids, JSONObject q) {
        String next = q.getString("nextId");
        int size = 10;
        try {
            size = Math.max(1, Math.min(50, Integer.parseInt(q.getString("pageSize").trim())));
        } catch (RuntimeException e) {
            // missing or not a number: the default page size
        }
        int from = isEmpty(next) ? 0 : ids.indexOf(next);
        if (from < 0) {
            return new int[]{ids.size(), ids.size()};
        }
        return new int[]{from, Math.min(ids.size(), from + size)};
    }

    // ---- owner details (wanke) ----

    private Reply wankeBuildings(JSONObject q) {
        List<Store.Building> all = s.buildings.get(q.getString("park_id"));
        if (all == null) {
            return fail(NO_SUCH_LOT, "该车场没有楼栋信息");
        }
        String keyword = q.getString("building_name");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Store.Building b : all) {
            if (isEmpty(keyword) || b.name.contains(keyword.trim())) {
                found.add(new JSONObject(true).fluentPut("building_code", b.code).fluentPut("building_name", b.name));
            }
        }
        return wankePage(found, q.getIntValue("page_num"));
    }

    private Reply wankeHouses(JSONObject q) {
        Store.Building building = building(q.getString("park_id"), q.getString("building_code"));
        if (building == null) {
            return fail(NO_SUCH_HOUSE, "楼栋不存在");
        }
        String keyword = q.getString("house_name");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Store.House h : s.houses.get(building.code)) {
            if (isEmpty(keyword) || h.name.contains(keyword.trim())) {
                found.add(new JSONObject(true)
                        .fluentPut("house_code", h.code)
                        .fluentPut("house_name", h.name)
                        .fluentPut("project_code", h.projectCode));
            }
        }
        return wankePage(found, q.getIntValue("page_num"));
    }

    /** Pages of 20 from page 1; page 1 may be empty, a page past the end is 30018. */
    private static Reply wankePage(List<JSONObject> found, int pageNum) {
        int page = Math.max(1, pageNum);
        int from = (page - 1) * WANKE_PAGE_SIZE;
        if (page > 1 && from >= found.size()) {
            return fail(NO_MORE_DATA, "没有更多数据了");
        }
        JSONArray list = new JSONArray();
        list.addAll(found.subList(Math.min(from, found.size()), Math.min(found.size(), from + WANKE_PAGE_SIZE)));
        return ok(list);
    }

    private Store.Building building(String parkId, String code) {
        List<Store.Building> all = parkId == null ? null : s.buildings.get(parkId);
        if (all != null) {
            for (Store.Building b : all) {
                if (b.code.equals(code)) {
                    return b;
                }
            }
        }
        return null;
    }

    private Reply wankeAuth(JSONObject q, Store.User u) {
        String name = q.getString("user_name");
        String phone = q.getString("phone_number");
        if (isEmpty(name) || !isPhone(phone)) {
            return fail(BAD_PARAM, "请填写业主姓名和正确的手机号");
        }
        String parkId = q.getString("park_id");
        Store.Building building = building(parkId, q.getString("building_code"));
        Store.House house = null;
        if (building != null) {
            for (Store.House h : s.houses.get(building.code)) {
                if (h.code.equals(q.getString("house_code")) && h.projectCode.equals(q.getString("project_code"))) {
                    house = h;
                }
            }
        }
        if (house == null) {
            return fail(NO_SUCH_HOUSE, "楼栋或房号不存在");
        }
        Store.Car car = s.carOf(u.phone, q.getString("car_no"));
        if (car == null) {
            return fail(NO_SUCH_CAR, "车辆不存在");
        }
        Store.Pass pass = s.pass(car.carNo, parkId);
        if (pass == null) {
            return fail(NO_SUCH_PASS, "未找到该车辆的月卡");
        }
        pass.ownerName = name;
        pass.ownerPhone = phone;
        pass.houseCode = house.code;
        pass.needAuth = false;
        return ok(new JSONObject());
    }

    // ---- helpers ----

    static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            return Store.hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String extension(String filename) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? ".png" : filename.substring(dot);
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
