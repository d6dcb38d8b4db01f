/*
 * Single-method callback that receives the new checked state as a boolean.
 */
package dev.renronex.redm.views;

public interface OnStateChangedListener
{
    void onChangeCheck(boolean checked);
}
