package dev.renronex.redm.storages;

import dev.renronex.redm.R;

import kotlin.random.AbstractPlatformRandom;
import kotlin.random.Random;
import kotlin.ranges.IntRange;

import okhttp3.RequestBody$2;
import okhttp3.internal.http2.Settings;

public abstract class TitleIconStorage {

    /**
     * An entry with -1 has no drawable; its names still count for random picking.
     */
    public static final Settings[] list = {
            new Settings(R.drawable.salmon_icon, new String[]{"Jujutsu Kaisen"}),
            new Settings(R.drawable.strawberry_icon, new String[]{"Bleach"}),
            new Settings(R.drawable.backported_black_bird, new String[]{"Haikyuu!!"}),
            new Settings(R.drawable.saw_icon, new String[]{"Chainsaw Man"}),
            new Settings(R.drawable.bear_ee_icon, new String[]{"Memorial"}),
            new Settings(R.drawable.bird_ee_icon, new String[]{"Black Clover", "Burakku Kuroba"}),
            new Settings(-1, new String[]{"Hunter x Hunter"}),
            new Settings(-1, new String[]{"Tomodachi Game"})
    };

    /**
     * Picks a uniformly random entry, then a uniformly random name from its aliases.
     */
    public static final String getRandomName() {
        AbstractPlatformRandom defaultRandom = Random.defaultRandom;
        Object emptyRange = IntRange.EMPTY;
        // The IntRange bounds are inclusive, so 0 to length - 1 covers every index; with 8 entries
        // that is 0..7.
        Settings randomSettings = list[RequestBody$2.nextInt(new IntRange(0, list.length - 1))];
        String[] values = (String[]) randomSettings.values;
        // A single-name entry skips the second random draw.
        if (values.length > 1) {
            return values[RequestBody$2.nextInt(new IntRange(0, values.length - 1))];
        } else {
            return values[0];
        }
    }
}
