// Part of the stand-in for the app's backend gateway (see Gateway): its in-memory state, seeded from
// stubs/gateway/seed.json. Every method is called under the Api lock.
package gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Store {
    static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    static final long MINUTE = 60000L;
    static final long DAY = 24 * 60 * MINUTE;

    static final class User {
        String phone, password, nickname, sex = "", birthday = "", headUrl = "", alipay = "0";
    }

    static final class Car {
        String id, owner, carNo, remark = "", authStatus = "0", alipay = "0", frontUrl = "", backUrl = "";
        long created;
    }

    static final class Lot {
        String id, name, province, city, district, address, parkType, maxSmall, maxBig, projectCode;
        double lat, lng;
        int total, remain, freeMinutes, wx, ali, aliFree;
        JSONArray small, big, monthly;
    }

    /** A car in a lot now; finished ones become Records. */
    static final class Session {
        String carNo, parkId;
        long enter;
        int carType = 1;
    }

    static final class Record {
        String id, carNo, parkId, payType;
        long enter, exit, feeFen;
    }

    static final class Txn {
        String id, code, phone, type, carNo, parkId, method, period;
        long time, enter, exit, moneyFen, endDate;
    }

    static final class Pass {
        String carNo, parkId, ownerName, ownerPhone, houseCode;
        long expireDay;     // start of the last valid day
        boolean needAuth;
    }

    /** A pending order from tempFee.do (type "0") or queryRechargeFeeRule.do (type "1"). */
    static final class Order {
        String no, secret, phone, type, carNo, parkId, period;
        long created, feeFen, endDate;
        int months;
        boolean paid;
    }

    static final class Address {
        String id, owner, province = "", city = "", district = "", address = "";
    }

    static final class Building {
        String code, name, parkId;
    }

    static final class House {
        String code, name, buildingCode, projectCode;
    }

    static final class Advert {
        String type, file, link;
    }

    static final class FileItem {
        final byte[] bytes;
        final String contentType;

        FileItem(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    static final class SmsCode {
        String code;
        long expires;
    }

    final String base;              // http://127.0.0.1:<port>
    final long started = System.currentTimeMillis();
    final JSONObject config;
    final JSONObject release;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> tokens = new HashMap<String, String>();
    final Map<String, Car> cars = new LinkedHashMap<String, Car>();
    final Map<String, Lot> lots = new LinkedHashMap<String, Lot>();
    final List<Session> sessions = new ArrayList<Session>();
    final List<Record> records = new ArrayList<Record>();
    final List<Txn> txns = new ArrayList<Txn>();
    final List<Pass> passes = new ArrayList<Pass>();
    final Map<String, Order> orders = new HashMap<String, Order>();
    final Map<String, Address> addresses = new LinkedHashMap<String, Address>();
    final Map<String, List<Building>> buildings = new HashMap<String, List<Building>>();
    final Map<String, List<House>> houses = new HashMap<String, List<House>>();
    final List<Advert> adverts = new ArrayList<Advert>();
    final Map<String, FileItem> files = new HashMap<String, FileItem>();
    final Map<String, String> pages = new HashMap<String, String>();
    final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
    private final SecureRandom random = new SecureRandom();
    private long seq = 5000;

    Store(JSONObject seed, String base) {
        this.base = base;
        config = seed.getJSONObject("config");
        release = seed.getJSONObject("release");
        for (Object o : seed.getJSONArray("users")) {
            seedUser((JSONObject) o);
        }
        for (Object o : seed.getJSONArray("lots")) {
            seedLot((JSONObject) o);
        }
        for (Object o : seed.getJSONArray("open_sessions")) {
            JSONObject j = (JSONObject) o;
            Session s = new Session();
            s.carNo = j.getString("car_no");
            s.parkId = j.getString("park_id");
            s.enter = started - j.getLongValue("minutes_ago") * MINUTE;
            s.carType = j.containsKey("car_type") ? j.getIntValue("car_type") : 1;
            sessions.add(s);
        }
        for (Object o : seed.getJSONArray("monthly_passes")) {
            JSONObject j = (JSONObject) o;
            Pass p = new Pass();
            p.carNo = j.getString("car_no");
            p.parkId = j.getString("park_id");
            p.expireDay = today() + j.getIntValue("expire_days") * DAY;
            p.needAuth = j.getBooleanValue("need_wanke_auth");
            passes.add(p);
        }
        for (Object o : seed.getJSONArray("finished_sessions")) {
            JSONObject j = (JSONObject) o;
            Record r = new Record();
            r.id = "R" + nextId();
            r.carNo = j.getString("car_no");
            r.parkId = j.getString("park_id");
            r.payType = j.getString("pay_type");
            r.enter = dayTime(j.getIntValue("days_ago"), j.getString("at"));
            r.exit = r.enter + j.getLongValue("minutes") * MINUTE;
            r.feeFen = Fees.fee(lots.get(r.parkId), 1, r.enter, r.exit);
            records.add(r);
        }
        for (Object o : seed.getJSONArray("transactions")) {
            seedTxn((JSONObject) o);
        }
        for (Object o : seed.getJSONArray("adverts")) {
            JSONObject j = (JSONObject) o;
            Advert a = new Advert();
            a.type = j.getString("advert_type");
            a.file = j.getString("name");
            a.link = j.getString("link_url");
            files.put(a.file, new FileItem(png(j.getString("color")), "image/png"));
            adverts.add(a);
        }
        byte[] apk = new byte[release.getIntValue("size")];
        random.nextBytes(apk);
        files.put(release.getString("file"), new FileItem(apk, "application/vnd.android.package-archive"));
        JSONObject seedPages = seed.getJSONObject("pages");
        for (String name : seedPages.keySet()) {
            pages.put(name, seedPages.getString(name));
        }
    }

    private void seedUser(JSONObject j) {
        User u = new User();
        u.phone = j.getString("phone");
        u.password = j.getString("password");
        u.nickname = j.getString("nickname");
        u.sex = j.getString("sex");
        u.birthday = j.getString("birthday");
        u.alipay = j.getString("alipay_secret_payment");
        if (j.containsKey("head_color")) {
            u.headUrl = putFile("head" + u.phone + ".png", png(j.getString("head_color")), "image/png");
        }
        users.put(u.phone, u);
        for (Object o : j.getJSONArray("cars")) {
            JSONObject c = (JSONObject) o;
            Car car = new Car();
            car.id = c.getString("id");
            car.owner = u.phone;
            car.carNo = c.getString("car_no");
            car.remark = c.getString("remark");
            car.authStatus = c.getString("auth_status");
            car.alipay = c.getString("alipay_secret_payment");
            car.created = started - 30 * DAY;
            if (!"0".equals(car.authStatus)) {
                car.frontUrl = putFile("front" + car.id + ".png", png("#c0c8d0"), "image/png");
                car.backUrl = putFile("back" + car.id + ".png", png("#a0a8b0"), "image/png");
            }
            cars.put(car.id, car);
        }
        for (Object o : j.getJSONArray("addresses")) {
            JSONObject a = (JSONObject) o;
            Address address = new Address();
            address.id = "A" + nextId();
            address.owner = u.phone;
            address.province = a.getString("province");
            address.city = a.getString("city");
            address.district = a.getString("district");
            address.address = a.getString("address");
            addresses.put(address.id, address);
        }
    }

    private void seedLot(JSONObject j) {
        Lot l = new Lot();
        l.id = j.getString("park_id");
        l.name = j.getString("carpark_name");
        l.province = j.getString("province");
        l.city = j.getString("city");
        l.district = j.getString("district");
        l.address = j.getString("address");
        l.lat = j.getDoubleValue("latitude");
        l.lng = j.getDoubleValue("longitude");
        l.total = j.getIntValue("total_space_count");
        l.remain = j.getIntValue("remain_space_count");
        l.parkType = j.getString("park_type");
        l.freeMinutes = j.getIntValue("free_time_minute");
        l.maxSmall = j.getString("max_cost_small");
        l.maxBig = j.getString("max_cost_big");
        l.wx = j.getIntValue("weixin_onlie_pay");
        l.ali = j.getIntValue("alipay_onlie_pay");
        l.aliFree = j.getIntValue("alipay_free_secret");
        l.small = j.getJSONArray("small_cost_list");
        l.big = j.getJSONArray("big_cost_list");
        l.monthly = j.getJSONArray("monthly_prices");
        lots.put(l.id, l);
        JSONObject wanke = j.getJSONObject("wanke");
        if (wanke == null) {
            return;
        }
        // Buildings "1栋".."n栋", each with floors x rooms houses named like "3栋 205".
        l.projectCode = wanke.getString("project_code");
        List<Building> list = new ArrayList<Building>();
        for (int b = 1; b <= wanke.getIntValue("buildings"); b++) {
            Building building = new Building();
            building.code = l.id + "-B" + (b < 10 ? "0" : "") + b;
            building.name = b + "栋";
            building.parkId = l.id;
            list.add(building);
            List<House> rooms = new ArrayList<House>();
            for (int f = 1; f <= wanke.getIntValue("floors"); f++) {
                for (int r = 1; r <= wanke.getIntValue("rooms_per_floor"); r++) {
                    House h = new House();
                    h.name = building.name + " " + (f * 100 + r);
                    h.code = building.code + "-" + (f * 100 + r);
                    h.buildingCode = building.code;
                    h.projectCode = l.projectCode;
                    rooms.add(h);
                }
            }
            houses.put(building.code, rooms);
        }
        buildings.put(l.id, list);
    }

    private void seedTxn(JSONObject j) {
        Txn t = new Txn();
        t.id = "T" + nextId();
        t.phone = j.getString("phone");
        t.type = j.getString("type");
        t.carNo = j.getString("car_no");
        t.parkId = j.getString("park_id");
        t.method = j.getString("method");
        Lot lot = lots.get(t.parkId);
        if ("0".equals(t.type)) {
            t.enter = dayTime(j.getIntValue("days_ago"), j.getString("at"));
            t.exit = t.enter + j.getLongValue("minutes") * MINUTE;
            t.time = t.exit;
            t.moneyFen = Fees.fee(lot, 1, t.enter, t.exit);
        } else {
            t.time = dayTime(j.getIntValue("days_ago"), j.getString("at"));
            JSONObject price = Fees.monthlyPrice(lot, j.getIntValue("months"));
            t.period = price.getString("display");
            t.moneyFen = Fees.fen(price.getString("money"));
            t.endDate = addMonths(dayStart(t.time), j.getIntValue("months"));
        }
        t.code = transactionCode(t.time);
        txns.add(t);
    }

    // ---- lookups ----

    User userByToken(String token) {
        String phone = token == null ? null : tokens.get(token);
        return phone == null ? null : users.get(phone);
    }

    List<Car> carsOf(String phone) {
        List<Car> list = new ArrayList<Car>();
        for (Car c : cars.values()) {
            if (c.owner.equals(phone)) {
                list.add(c);
            }
        }
        return list;
    }

    Car carOf(String phone, String carNo) {
        for (Car c : carsOf(phone)) {
            if (c.carNo.equals(carNo)) {
                return c;
            }
        }
        return null;
    }

    Session openSession(String carNo) {
        for (Session s : sessions) {
            if (s.carNo.equals(carNo)) {
                return s;
            }
        }
        return null;
    }

    Pass pass(String carNo, String parkId) {
        for (Pass p : passes) {
            if (p.carNo.equals(carNo) && p.parkId.equals(parkId)) {
                return p;
            }
        }
        return null;
    }

    /** 0 expiring, 1 expired, 2 valid (the card states MyMonthlyCardItemView reads). */
    int passState(Pass p) {
        long today = today();
        if (p.expireDay < today) {
            return 1;
        }
        return p.expireDay - today <= config.getIntValue("expiring_days") * DAY ? 0 : 2;
    }

    // ---- ids, tokens, codes, files ----

    String nextId() {
        return String.valueOf(++seq);
    }

    String newToken(String phone) {
        String token = hex(randomBytes(16));
        tokens.put(token, phone);
        return token;
    }

    String randomDigits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    /** Keeps the bytes and returns the URL that serves them. */
    String putFile(String name, byte[] bytes, String contentType) {
        files.put(name, new FileItem(bytes, contentType));
        return base + "/files/" + name;
    }

    String transactionCode(long time) {
        return "SP" + format("yyyyMMddHHmmss", time) + nextId();
    }

    // ---- time ----

    static String format(String pattern, long time) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(ZONE);
        return f.format(new Date(time));
    }

    static String dateTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    static String date(long time) {
        return format("yyyy-MM-dd", time);
    }

    static boolean isDate(String text) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            f.parse(text);
            return text.length() == 10;
        } catch (ParseException e) {
            return false;
        }
    }

    /** "2小时15分钟", "1天3小时5分钟", "45分钟". */
    static String duration(long from, long to) {
        long minutes = Math.max(0, (to - from) / MINUTE);
        long days = minutes / 1440, hours = minutes % 1440 / 60, rest = minutes % 60;
        StringBuilder b = new StringBuilder();
        if (days > 0) {
            b.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            b.append(hours).append("小时");
        }
        return b.append(rest).append("分钟").toString();
    }

    static long dayStart(long time) {
        Calendar c = Calendar.getInstance(ZONE);
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static long today() {
        return dayStart(System.currentTimeMillis());
    }

    static long addMonths(long day, int months) {
        Calendar c = Calendar.getInstance(ZONE);
        c.setTimeInMillis(day);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis();
    }

    private long dayTime(int daysAgo, String hhmm) {
        String[] parts = hhmm.split(":");
        return dayStart(started) - daysAgo * DAY
                + (Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * MINUTE;
    }

    // ---- helpers ----

    static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            b.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return b.toString();
    }

    /** A 64x64 PNG of one colour ("#rrggbb"), for the seeded images. */
    static byte[] png(String color) {
        int rgb = Integer.parseInt(color.substring(1), 16);
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /**
     * The seed: stubs/gateway/seed.json under the working directory or one of its parents, else
     * seed.json beside this class on the classpath.
     */
    static JSONObject readSeed() {
        try {
            for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null;
                 dir = dir.getParentFile()) {
                File file = new File(dir, "stubs/gateway/seed.json");
                if (file.isFile()) {
                    return parse(new FileInputStream(file));
                }
            }
            InputStream in = Store.class.getResourceAsStream("seed.json");
            if (in != null) {
                return parse(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the gateway seed", e);
        }
        throw new IllegalStateException("stubs/gateway/seed.json not found from " + System.getProperty("user.dir"));
    }

    private static JSONObject parse(InputStream in) throws IOException {
        try {
            return JSON.parseObject(new String(Gateway.readAll(in), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }
}
