/*
 * decode never returns: every call throws UnsupportedOperationException, whatever bytes it is
 * given.
 */
package com.ui;

/**
 * Encoded (.jnxt) resources are not read: the game ships its data as plain JSON.
 */
public class ResourceDecoder {

    public static byte[] decode(byte[] data) {
        throw new UnsupportedOperationException("Encoded .jnxt resources are not decoded; ship the .json file instead");
    }
}
