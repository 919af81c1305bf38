/*
 * A kind of SdkEvent that PlayerModule.onSdkEvent routes to onSdkConfigUpdate. Its public fields
 * have no defaults beyond Java's zero and false.
 */
package com.mivinex.sdk;

/**
 * The SDK's status as the game's modules take it: the real money (in 1/10000 units) and its
 * switch, the SDK flag, the AB group of the red-packet rules (1: rules A) and the daily free
 * rotations.
 */
public class SdkConfig extends SdkEvent {
    public long realMoney;
    public boolean realMoneyEnabled;
    public boolean sdkFlag;
    public int abGroup;
    public int freeRotateCount;
}
