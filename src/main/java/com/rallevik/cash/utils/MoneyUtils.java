/*
 * Divides raw cash by 10000 as a float for display; toYuan gives the same result as toMoney.
 * getWithdrawable returns the raw CashManager balance, still undivided.
 */
package com.rallevik.cash.utils;

import unnamed.CashManager;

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

    /**
     * The raw cash that may be withdrawn. The cash-out service that sets the real rule is not part
     * of this app, so the whole balance stands for it.
     */
    public static long getWithdrawable() {
        return CashManager.getInstance().getCash();
    }
}
