/*
 * Single-method callback that receives a reward amount as a long.
 */
package com.rallevik.cash.view.dialog;

public interface RewardCallback {

    public void run(long reward);
}
