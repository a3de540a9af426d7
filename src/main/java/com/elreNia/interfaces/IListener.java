/*
 * A single callback, run through perform, with no arguments and no result.
 */
package com.elreNia.interfaces;

public interface IListener {
    void perform();
}
