package com.ui;

/**
 * A node shown while the app loads; the app disposes it when it releases its resources.
 */
public class LoadingScreen extends BaseGame {
}
