package com.mivinex.sdk;

/**
 * Something the SDK tells the player's modules.
 */
public class SdkEvent {
}
