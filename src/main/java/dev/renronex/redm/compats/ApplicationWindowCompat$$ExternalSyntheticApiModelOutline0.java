package dev.renronex.redm.compats;

import android.view.WindowInsetsController;

public abstract /* synthetic */ class ApplicationWindowCompat$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void setTransientBarsBySwipe(WindowInsetsController insetsController) {
        // Value 2 is WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, so hidden
        // system bars reappear briefly on a swipe and hide again.
        insetsController.setSystemBarsBehavior(2);
    }
}
