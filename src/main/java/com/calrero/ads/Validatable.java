/*
 * Single-method contract reporting whether an implementing object is valid.
 */
package com.calrero.ads;

public interface Validatable {

    public boolean isValid();
}
