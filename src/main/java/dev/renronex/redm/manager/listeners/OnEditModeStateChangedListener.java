/*
 * Callback that reports whether edit mode was just turned on or off.
 */
package dev.renronex.redm.manager.listeners;

public interface OnEditModeStateChangedListener {
    void onStateChanged(boolean enabled);
}
