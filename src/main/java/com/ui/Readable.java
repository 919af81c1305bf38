/*
 * Fills the record's fields from the reader, following the given format version.
 */
package com.ui;

/**
 * A binary record that reads itself from a DataReader; version is the format version of the data.
 */
interface Readable {
    void read(DataReader reader, int version);
}
