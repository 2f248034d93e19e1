// Part of the stand-in for the app's backend gateway (see Gateway): parking fees from a lot's cost
// rules (CarCostItem lists: cost_type 0 = the first cost_time minutes for cost_info yuan, 1 = every
// started cost_time minutes after that for cost_info yuan, max_cost caps that part, "0" = no cap),
// its free minutes and its daily cap (max_cost_small / max_cost_big, "0" = none). Amounts in fen.
package gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

final class Fees {
    private static final long DAY_MINUTES = 24 * 60;

    private Fees() {
    }

    /** Fee for a stay from enter to exit; carType 1 small, 2 big. Each started minute counts. */
    static long fee(Store.Lot lot, int carType, long enter, long exit) {
        long minutes = Math.max(0, (exit - enter + Store.MINUTE - 1) / Store.MINUTE);
        if (minutes <= lot.freeMinutes) {
            return 0;
        }
        JSONArray rules = carType == 2 ? lot.big : lot.small;
        long cap = fen(carType == 2 ? lot.maxBig : lot.maxSmall);
        // Every full day is charged as a day of its own, then the rest.
        return minutes / DAY_MINUTES * dayFee(rules, DAY_MINUTES, cap) + dayFee(rules, minutes % DAY_MINUTES, cap);
    }

    private static long dayFee(JSONArray rules, long minutes, long cap) {
        if (minutes <= 0 || rules == null) {
            return 0;
        }
        long fee = 0, covered = 0;
        JSONObject first = rule(rules, 0), after = rule(rules, 1);
        if (first != null) {
            fee += fen(first.getString("cost_info"));
            covered = Math.max(0, first.getLongValue("cost_time"));
        }
        if (after != null && minutes > covered) {
            long unit = Math.max(1, after.getLongValue("cost_time"));
            long part = (minutes - covered + unit - 1) / unit * fen(after.getString("cost_info"));
            long partCap = fen(after.getString("max_cost"));
            fee += partCap > 0 ? Math.min(part, partCap) : part;
        }
        return cap > 0 ? Math.min(fee, cap) : fee;
    }

    private static JSONObject rule(JSONArray rules, int costType) {
        for (int i = 0; i < rules.size(); i++) {
            JSONObject r = rules.getJSONObject(i);
            if (r.getIntValue("cost_type") == costType) {
                return r;
            }
        }
        return null;
    }

    /** The lot's monthly price for that many months, or null. */
    static JSONObject monthlyPrice(Store.Lot lot, int months) {
        for (int i = 0; i < lot.monthly.size(); i++) {
            JSONObject p = lot.monthly.getJSONObject(i);
            if (p.getIntValue("months") == months) {
                return p;
            }
        }
        return null;
    }

    /** "5" or "5.5" yuan to fen; null or empty is 0. */
    static long fen(String yuan) {
        if (yuan == null || yuan.trim().isEmpty()) {
            return 0;
        }
        return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
    }

    /** 1250 -> "12.50". */
    static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    /** 1250 -> "￥12.50", the form the payment screens compare with "￥0.00". */
    static String money(long fen) {
        return "\uffe5" + yuan(fen);
    }
}
