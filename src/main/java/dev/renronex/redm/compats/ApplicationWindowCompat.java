package dev.renronex.redm.compats;

import android.view.WindowInsetsController;

public abstract class ApplicationWindowCompat {
    /**
     * WindowInsetsController exists from API 30, so callers must check the level before calling
     * this.
     */
    public static void setTransientBarsBySwipe(WindowInsetsController insetsController) {
        // With this behaviour, hidden system bars reappear briefly on a swipe and hide again.
        insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
