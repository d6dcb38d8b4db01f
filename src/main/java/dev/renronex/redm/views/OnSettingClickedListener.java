/*
 * Single-method callback with no arguments, invoked when a click happens.
 */
package dev.renronex.redm.views;

public interface OnSettingClickedListener
{
    void onClick();
}
