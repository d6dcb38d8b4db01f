/*
 * Maps title names to bundled icon drawables and runs deferred callbacks chosen by an integer
 * code. The static list pairs a drawable resource id, or -1 for none, with one or more aliases.
 * getIcon looks a name up in that list and getRandomName draws a name from it. CallbackTask stores
 * an untyped target and casts it according to classId when run, so the code given to the
 * constructor must match the target's real type or run throws a ClassCastException. Its code 2
 * path refreshes an ImprovedTitleInfo and reports progress by posting TitleUpdateRunnable objects
 * for its update listeners to the main thread.
 */
package dev.renronex.redm.storages;

import dev.renronex.redm.R;

import kotlin.random.Random;
import kotlin.ranges.IntRange;

import kotlin.random.RandomKt;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import dev.renronex.redm.adapters.ViewHolderListener;
import dev.renronex.redm.helpers.AsyncExecutor;
import dev.renronex.redm.helpers.Helpers;
import dev.renronex.redm.manager.MoveOperationListener;
import dev.renronex.redm.manager.listeners.OperationResultListener;
import dev.renronex.redm.manager.models.ImprovedTitleInfo;
import dev.renronex.redm.manager.models.TitleUpdateRunnable;
import dev.renronex.redm.models.ValuePair;
import dev.renronex.redm.views.storagebars.StorageBar;
import dev.renronex.redm.views.storagebars.StorageBarTypeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TitleIconStorage {

    /**
     * In each entry, set is a drawable resource id and values is a String[] of aliases. An id of
     * -1 marks a title with no icon: lookups for its aliases yield null, but getRandomName can
     * still return them.
     */
    public static final ValuePair[] list = {
            new ValuePair(R.drawable.salmon_icon, new String[]{"Jujutsu Kaisen"}),
            new ValuePair(R.drawable.strawberry_icon, new String[]{"Bleach"}),
            new ValuePair(R.drawable.backported_black_bird, new String[]{"Haikyuu!!"}),
            new ValuePair(R.drawable.saw_icon, new String[]{"Chainsaw Man"}),
            new ValuePair(R.drawable.bear_ee_icon, new String[]{"Memorial"}),
            new ValuePair(R.drawable.bird_ee_icon, new String[]{"Black Clover", "Burakku Kuroba"}),
            new ValuePair(-1, new String[]{"Hunter x Hunter"}),
            new ValuePair(-1, new String[]{"Tomodachi Game"})
    };

    /**
     * Icon of the list entry whose aliases contain name (ignoring case); null for -1 or no match.
     */
    public static android.graphics.drawable.Drawable getIcon(android.content.Context context, String name) {
        // Scans entries in array order and each entry's aliases in order, so the first matching
        // alias wins. A null name never matches, because equalsIgnoreCase returns false for null,
        // so the method falls through to null.
        for (ValuePair pair : list)
            for (String alias : (String[]) pair.values)
                if (alias.equalsIgnoreCase(name))
                    return pair.set == -1 ? null : androidx.core.content.ContextCompat.getDrawable(context, pair.set);
        return null;
    }

    public static final String getRandomName() {
        // IntRange bounds are inclusive, so 0 to length - 1 covers every entry. With the eight
        // entries listed, each is chosen with probability 1/8.
        ValuePair randomEntry = list[RandomKt.nextInt(Random.Default, new IntRange(0, list.length - 1))];
        String[] values = (String[]) randomEntry.values;
        // An entry with several aliases picks one of them uniformly. For the entry with two
        // aliases, each alias therefore comes back 1/8 × 1/2 = 1/16 of the time overall.
        if (values.length > 1) {
            return values[RandomKt.nextInt(Random.Default, new IntRange(0, values.length - 1))];
        } else {
            return values[0];
        }
    }

    /**
     * Deferred callback whose behaviour is picked by classId. 0 reports an IconCheckListener miss,
     * 1 resets a StorageBar, and 2 refreshes an ImprovedTitleInfo. 4 signals a
     * MoveOperationListener success, and every other value signals an OperationResultListener
     * success.
     */
    public static final class CallbackTask implements Runnable {
        public final Object target;
        public final int classId;

        public CallbackTask(int classId, Object object) {
            this.classId = classId;
            this.target = object;
        }

        @Override
        public final void run() {
            switch (classId) {
                case 0: {
                    ((IconCheckListener) this.target).onMiss();
                    break;
                }
                case 1: {
                    // Puts the bar into a waiting state. The app usage label shows the calculating
                    // message, setUsageText is called on each of the used, data and cache views,
                    // and the used progress bar becomes indeterminate.
                    StorageBar bar = (StorageBar) target;
                    Helpers.setText((TextView) bar.binding.storageAppUsage, R.string.msg_calculating);
                    StorageBarTypeView storageBarTypeView = (StorageBarTypeView) bar.binding.storageTypeUsed;
                    storageBarTypeView.setUsageText();
                    StorageBarTypeView storageBarTypeView2 = (StorageBarTypeView) bar.binding.storageTypeData;
                    storageBarTypeView2.setUsageText();
                    StorageBarTypeView storageBarTypeView3 = (StorageBarTypeView) bar.binding.storageTypeCache;
                    storageBarTypeView3.setUsageText();
                    ((LinearProgressIndicator) bar.binding.storageBarUsed).setIndeterminate(true);
                    break;
                }
                case 2: {
                    ViewHolderListener listener;
                    // The same listener list is walked for every notification in this branch. Null
                    // entries are skipped in each loop.
                    List<ViewHolderListener> updateListeners = ((ImprovedTitleInfo)this.target).updateListeners;
                    Iterator<ViewHolderListener> iterator = updateListeners.iterator();

                    // Code 2 is posted for every listener before any work starts. Each
                    // TitleUpdateRunnable goes to the main thread through AsyncExecutor, so it
                    // runs there rather than inside this loop.
                    for (;iterator.hasNext();) {
                        listener = iterator.next();
                        if (listener != null) {
                            AsyncExecutor.executeOnMainThread(new TitleUpdateRunnable(((ImprovedTitleInfo)target), listener, 2));
                        }
                    }

                    // A title that has not been post-created gets its first postCreate call here.
                    // An already created title is instead checked against a freshly built copy.
                    if (!((ImprovedTitleInfo)this.target).isPostCreated) {
                        // do post creation
                        int retCode = Helpers.enumOrdinal(((ImprovedTitleInfo) target).postCreate());
                        if (retCode == 0) { // OK
                            ((ImprovedTitleInfo)this.target).isInError = false;
                            // isInError is written before these runnables are queued, so the flag
                            // already agrees with code 3 when they are posted.
                            for (Iterator<ViewHolderListener> iterator2 = updateListeners.iterator();iterator2.hasNext();) {
                                listener = iterator2.next();
                                if (listener != null) {
                                    AsyncExecutor.executeOnMainThread(new TitleUpdateRunnable(((ImprovedTitleInfo)target), listener, 3));
                                }
                            }
                        } else if (retCode == 1) { // ERROR
                            ((ImprovedTitleInfo)this.target).isInError = true;
                            for (Iterator<ViewHolderListener> iterator3 = updateListeners.iterator();iterator3.hasNext();) {
                                listener = iterator3.next();
                                if (listener != null) {
                                    AsyncExecutor.executeOnMainThread(new TitleUpdateRunnable(((ImprovedTitleInfo)target), listener, 4));
                                }
                            }
                        } else {
                            Log.w("Title info", "This type of ReturnCode in not supported yet!");
                        }
                    } else {
                        // do reference update
                        int retType = 2;
                        // retType starts at 2 and stays there when the rebuild throws or its copy
                        // is discarded. It becomes 3 when changed fields were copied in and 4 when
                        // the copy matched.
                        try {
                            // The rebuild uses only the File of each stored Path, kept in the same
                            // order as target.paths.
                            ArrayList<File> paths = new ArrayList<>();
                            for (Iterator<ImprovedTitleInfo.Path> iterator1 = ((ImprovedTitleInfo)this.target).paths.iterator();iterator1.hasNext();) {
                                ImprovedTitleInfo.Path path = iterator1.next();
                                paths.add(path.path);
                            }
                            ImprovedTitleInfo title = new ImprovedTitleInfo(paths);

                            // A postCreate result of 2 discards the fresh copy. retType then stays
                            // at 2, and both the comparison and the copy are skipped.
                            if (title.postCreate() == 2) {
                                title = null;
                            }

                            // A difference in any single compared field triggers a copy of all
                            // thirteen fields. name, link and originalName are compared by calling
                            // equals on the held values, so a null there throws and is caught
                            // below as retType 2. The icon is compared only when the held icon is
                            // non-null, so a null held icon never counts as a change by itself.
                            if ((title != null) && ((!((ImprovedTitleInfo)this.target).name.equals(title.name)) || (((ImprovedTitleInfo)this.target).sort != title.sort)
                                    || (!((ImprovedTitleInfo)this.target).link.equals(title.link)) || (!((ImprovedTitleInfo)this.target).originalName.equals(title.originalName))
                                    || (((ImprovedTitleInfo)this.target).iconIsCustom != title.iconIsCustom) || (((ImprovedTitleInfo)this.target).iconChapter != title.iconChapter)
                                    || (((ImprovedTitleInfo)this.target).iconChapterPage != title.iconChapterPage) || (((ImprovedTitleInfo)this.target).chapterIconPage != title.chapterIconPage)
                                    || (((ImprovedTitleInfo)this.target).chapters != title.chapters) || (((ImprovedTitleInfo)this.target).chaptersCompleted != title.chaptersCompleted)
                                    || ((((ImprovedTitleInfo)this.target).icon != null) && !((ImprovedTitleInfo)this.target).icon.sameAs(title.icon)) || (((ImprovedTitleInfo)this.target).chaptersInDownload != title.chaptersInDownload)
                                    || (((ImprovedTitleInfo)this.target).selectedSavedSites != title.selectedSavedSites))) {
                                ((ImprovedTitleInfo)this.target).name = title.name;
                                ((ImprovedTitleInfo)this.target).sort = title.sort;
                                ((ImprovedTitleInfo)this.target).link = title.link;
                                ((ImprovedTitleInfo)this.target).originalName = title.originalName;
                                ((ImprovedTitleInfo)this.target).iconIsCustom = title.iconIsCustom;
                                ((ImprovedTitleInfo)this.target).iconChapter = title.iconChapter;
                                ((ImprovedTitleInfo)this.target).iconChapterPage = title.iconChapterPage;
                                ((ImprovedTitleInfo)this.target).chapterIconPage = title.chapterIconPage;
                                ((ImprovedTitleInfo)this.target).chapters = title.chapters;
                                ((ImprovedTitleInfo)this.target).chaptersCompleted = title.chaptersCompleted;
                                ((ImprovedTitleInfo)this.target).chaptersInDownload = title.chaptersInDownload;
                                ((ImprovedTitleInfo)this.target).icon = title.icon;
                                ((ImprovedTitleInfo)this.target).selectedSavedSites = title.selectedSavedSites;
                                retType = 3;
                            } else if (title != null) {
                                retType = 4;
                            }
                        } catch (Exception e) {
                            // Any exception while rebuilding or comparing is logged and handled
                            // like a discarded copy, leaving retType at 2.
                            Log.e("Title info", "Fatal error when checking updates for title's object", e);
                            retType = 2;
                        }

                        // retType goes through Helpers.enumOrdinal, and the resulting ordinal
                        // chooses the notification. 1 sets isInError and sends code 7, 2 clears it
                        // and sends code 5, and 3 clears it and sends code 6. Any other ordinal
                        // only logs a warning.
                        int retCodeUpdated = Helpers.enumOrdinal(retType);
                        if (retCodeUpdated == 1) { // ERROR
                            ((ImprovedTitleInfo)this.target).isInError = true;
                            for (Iterator<ViewHolderListener> iterator4 = updateListeners.iterator();iterator4.hasNext();) {
                                listener = iterator4.next();
                                if (listener != null) {
                                    AsyncExecutor.executeOnMainThread(new TitleUpdateRunnable(((ImprovedTitleInfo)target), listener, 7));
                                }
                            }
                        } else if (retCodeUpdated == 2) { // UPDATED
                            ((ImprovedTitleInfo)this.target).isInError = false;
                            for (Iterator<ViewHolderListener> iterator5 = updateListeners.iterator();iterator5.hasNext();) {
                                listener = iterator5.next();
                                if (listener != null) {
                                    AsyncExecutor.executeOnMainThread(new TitleUpdateRunnable(((ImprovedTitleInfo)target), listener, 5));
                                }
                            }
                        } else if (retCodeUpdated == 3) { // UNCHANGED
                            ((ImprovedTitleInfo)this.target).isInError = false;
                            for (Iterator<ViewHolderListener> iterator6 = updateListeners.iterator();iterator6.hasNext();) {
                                listener = iterator6.next();
                                if (listener != null) {
                                    AsyncExecutor.executeOnMainThread(new TitleUpdateRunnable(((ImprovedTitleInfo)target), listener, 6));
                                }
                            }
                        } else {
                            Log.w("Title info", "This type of ReturnCode in not supported yet!");
                        }
                    }
                    break;
                }
                // Codes 3, 5 and 6 and every unlisted value end in
                // OperationResultListener.onSuccess. Only code 4 casts the target to
                // MoveOperationListener instead.
                case 3: {
                    ((OperationResultListener) target).onSuccess();
                    break;
                }
                case 4: {
                    ((MoveOperationListener) target).onSuccess();
                    break;
                }
                case 5: {
                    ((OperationResultListener) target).onSuccess();
                    break;
                }
                case 6: {
                    ((OperationResultListener) target).onSuccess();
                    break;
                }
                // As the last branch of the switch, it needs no break.
                default: {
                    ((OperationResultListener) target).onSuccess();
                }
            }
        }
    }
}
