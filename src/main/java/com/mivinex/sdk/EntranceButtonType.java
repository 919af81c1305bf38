/*
 * The entrances reported through SdkApi.onEntranceClick; Head is the only one.
 */
package com.mivinex.sdk;

public enum EntranceButtonType {
    Head
}
