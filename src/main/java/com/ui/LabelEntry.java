/*
 * Holds one label string, read from a DataReader at construction.
 */
package com.ui;

class LabelEntry {
    String label;

    LabelEntry(DataReader reader) {
        this.label = reader.readString();
    }
}
