/*
 * Holds one LiveData string, set to a fixed message on construction; ChaptersFragment obtains it
 * through ViewModelProvider.
 */
package dev.renronex.redm.activities.main.fragments.chapters;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ChaptersViewModel extends ViewModel {
    private final MutableLiveData<String> mText;

    public ChaptersViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("Your list of unpacked chapters...");
    }
}
