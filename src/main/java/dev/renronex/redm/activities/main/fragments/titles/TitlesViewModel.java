/*
 * Holds no state: the constructor puts a text into a live data object that it never stores, so
 * nothing can observe it.
 */
package dev.renronex.redm.activities.main.fragments.titles;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class TitlesViewModel extends ViewModel {

    public TitlesViewModel() {
        new MutableLiveData<String>().setValue("Here's are titles... Meanwhile");
    }
}
