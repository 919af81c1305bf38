package com.rallevik.cash;

/**
 * The player's coins, as the game last reported them.
 */
public class UserData {

    private static final UserData instance = new UserData();

    private long coins;

    public static UserData getInstance() {
        return instance;
    }

    public static UserData get() {
        return getInstance();
    }

    public long getCoins() {
        return coins;
    }

    public long getCoin() {
        return getCoins();
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }
}
