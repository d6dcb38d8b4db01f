/*
 * Holds an integer tag and the fragment that created it; TitlesFragment adds one to
 * FragmentTransmitter.listeners when its view is created and removes it when the view is
 * destroyed.
 */
package dev.renronex.redm.activities.main.fragments.titles;

import androidx.fragment.app.Fragment;

public final class InsetsFragmentListener {
    public final Fragment owner;
    public final int classId;

    public InsetsFragmentListener(int n, Fragment fragment) {
        this.classId = n;
        this.owner = fragment;
    }
}
