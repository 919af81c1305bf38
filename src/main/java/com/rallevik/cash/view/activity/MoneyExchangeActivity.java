/*
 * One page whose balance text comes from MoneyUtils.getWithdrawable converted by toMoney. start
 * launches it with a plain Intent from the given Context.
 */
package com.rallevik.cash.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.rallevik.cash.R;
import com.rallevik.cash.utils.MoneyUtils;

/**
 * The withdraw page: the cash that may be withdrawn, and word that cash-out is not available, as
 * the cash-out service is not part of this app.
 */
public class MoneyExchangeActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MoneyExchangeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_exchange);
        TextView balance = findViewById(R.id.tv_exchange_balance);
        // The balance is read once in onCreate, so it does not follow later changes while the page
        // stays open; a raw 25000 shows as 2.5.
        balance.setText(getString(R.string.user_current_money,
                MoneyUtils.toMoney(MoneyUtils.getWithdrawable())));
    }
}
