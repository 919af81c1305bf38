package com.rallevik.cash.utils;

/**
 * Cash is kept in raw units of 1/10000: 25000 is 2.5.
 */
public class MoneyUtils {

    public static float toMoney(long raw) {
        return raw / 10000f;
    }

    public static float toYuan(long raw) {
        return toMoney(raw);
    }
}
