/*
 * Plain data filled by the SDK. DEFAULT_FREE_TIMES is a static that is not final and starts at 3,
 * kept apart from each instance's freeTimes.
 */
package com.mivinex.sdk;

/**
 * The SDK's state as it reports it: the cash (in 1/10000 units), the startup variant flag, the
 * cash switch and the daily free rotations.
 */
public class SdkStatus {
    public static int DEFAULT_FREE_TIMES = 3;
    public long cash;
    public int state;
    public boolean startupFlag;
    public boolean cashSwitchOn;
    public int freeTimes;
}
