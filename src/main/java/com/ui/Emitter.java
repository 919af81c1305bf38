package com.ui;

/**
 * A relation that keeps a node in step with another; tracks hear of it through Track.update.
 */
class Emitter {
}
