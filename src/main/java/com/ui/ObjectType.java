/*
 * Image is its only constant, so every record is an image.
 */
package com.ui;

/**
 * The kind of object a binary record describes.
 */
enum ObjectType {
    Image
}
