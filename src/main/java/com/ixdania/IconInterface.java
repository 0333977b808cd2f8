/*
 * Single-method callback the forgot-password email watcher calls on text changes.
 */
package com.ixdania;

public interface IconInterface {
    public void CheckIcon();
}
