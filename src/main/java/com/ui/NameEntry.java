/*
 * Holds one name string, read from a DataReader at construction.
 */
package com.ui;

class NameEntry {
    String name;

    NameEntry(DataReader reader) {
        this.name = reader.readString();
    }
}
