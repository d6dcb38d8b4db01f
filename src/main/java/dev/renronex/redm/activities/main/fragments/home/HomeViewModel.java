/*
 * Holds no state: the constructor builds a map and keeps no reference to it.
 */
package dev.renronex.redm.activities.main.fragments.home;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {

    public HomeViewModel() {
        new SafeIterableMap<>();
    }
}
