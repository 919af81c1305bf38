/*
 * One process-wide instance holds the last reported coins, whether a level has arrived, and the
 * cash switch; the cash balance itself stays in CashManager. showPanel finds its label by tag in
 * the activity's decor view and creates it only on first need, so repeated calls reuse one label.
 * setCashPanelVisible and onStageStart both end in showPanel.
 */
package com.rallevik.cash;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrero.fwk.utils.DebugLog;
import com.rallevik.cash.utils.MoneyUtils;

import unnamed.CashManager;

/**
 * The player's coins, as the game last reported them, the level it reports, and the cash panel:
 * a small label with the cash balance over the game, shown while the game's cash switch is on.
 */
public class UserData {

    /**
     * Created eagerly when the class loads, so getInstance and get always return this same object.
     */
    private static final UserData instance = new UserData();
    private static final String PANEL_TAG = "cash_panel";

    private long coins;
    private boolean ready;
    private boolean cashPanelOn;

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

    /** True once the game has reported the player's level. */
    public boolean isReady() {
        return ready;
    }

    /** The level rewards and ad requests are given for, as the game reports it. */
    public void onLevelChanged(int level) {
        CashManager.getInstance().setLevel(level);
        // ready only ever moves from false to true. reset leaves it set.
        ready = true;
    }

    /** Clears the cash balance and the coins. */
    public void reset() {
        CashManager cash = CashManager.getInstance();
        // Hands addCash the negated balance, for example -25000 for a raw 25000. coins is cleared
        // locally afterwards.
        cash.addCash(-cash.getCash());
        coins = 0;
    }

    /** The game's cash switch: the panel shows while it is on. */
    public void setCashPanelVisible(Activity activity, boolean visible) {
        cashPanelOn = visible;
        showPanel(activity);
    }

    /** Shows the panel with the current balance, or hides it while the cash switch is off. */
    public void showPanel(Activity activity) {
        TextView panel = activity.getWindow().getDecorView().findViewWithTag(PANEL_TAG);
        if (panel == null) {
            // With no label yet and the switch off, there is nothing to hide, so no label is made.
            if (!cashPanelOn) {
                return;
            }
            panel = new TextView(activity);
            // The tag is what findViewWithTag matches on the next call, so only one label is ever
            // added.
            panel.setTag(PANEL_TAG);
            panel.setTextColor(Color.WHITE);
            panel.setTextSize(18);
            panel.setBackgroundColor(0xCC2E7D32);
            panel.setPadding(24, 12, 24, 12);
            activity.addContentView(panel, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }
        // The text is rebuilt from CashManager on every call, for example 2.5 for a raw 25000.
        panel.setText(activity.getString(R.string.user_current_money,
                MoneyUtils.toMoney(CashManager.getInstance().getCash())));
        panel.setVisibility(cashPanelOn ? View.VISIBLE : View.GONE);
    }

    /** A stage starts: the panel shows the balance the last stage left. */
    public void onStageStart(Activity activity) {
        showPanel(activity);
    }

    /** The game draws the red bubble in its own scene; here it is only logged. */
    public void showBubble(Activity activity) {
        DebugLog.logDebug("UserData", "red bubble shown at level " + CashManager.getInstance().getLevel());
    }
}
