package dev.renronex.redm.views.storagebars

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import dev.renronex.redm.R
import dev.renronex.redm.databinding.SettingsStorageItemBinding
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.helpers.setText
import dev.renronex.redm.helpers.setProgressCompat
import dev.renronex.redm.helpers.Util

/**
 * Custom view that implements a storage bar (used for the Settings>Storage view) that displays its icon, its title
 * and also the amount of used storage/cache and the percentage of the used storage
 */
class StorageBar(context: Context, attrs: AttributeSet): ConstraintLayout(context, attrs){
    /**
     * Drawable icon that is assigned to this View
     */
    private var icon: Drawable? = null

    /**
     * Boolean to determine if animations should be temporary disabled for the coming progress update
     */
    private var removeAnimationsUntilNextTime = false

    /**
     * Integer that determines the type of folder for this view
     */
    private var type = 1

    /**
     * Integer that determines which storage index of the type to use for the bar
     */
    private var index = 0

    /**
     * The listener object to send to the storage data entry
     */
    private val listener = Listener()

    /**
     * Internal binding variable for interacting with the base view
     */
    lateinit var binding: SettingsStorageItemBinding

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // binding must be assigned here before any use below, because it is a lateinit declared
        // after this block.
        binding = SettingsStorageItemBinding(inflater.inflate(R.layout.settings_storage_item, this, true))

        try {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.StorageBar, 0, 0)
            try {
                // attribute 0: icon
                if (typedArray.hasValue(0)) {
                    icon = typedArray.getDrawable(0)
                }
                // attribute 2: storage type
                if(typedArray.hasValue(2)) {
                    // Attribute values 0 to 3 map to types 1 to 4; any other value keeps the
                    // default type 1.
                    when (typedArray.getInteger(2, 0)) {
                        0 -> {
                            type = 1
                        }

                        1 -> {
                            type = 2
                        }

                        2 -> {
                            type = 3
                        }

                        3 -> {
                            type = 4
                        }
                    }
                }
                // attribute 1: index within the type
                if(typedArray.hasValue(1)){
                    // index is passed to ImprovedFolderManager.getStorage with no range check of
                    // its own.
                    index = typedArray.getInteger(1, 0)
                }

            } finally {
                // The typed array is recycled even if reading an attribute throws; that exception
                // is then caught and logged below.
                typedArray.recycle()
            }
        }catch (e: Exception){
            Log.wtf("Storage bar", "Huh?")
        }
        (binding.storageIcon as ImageView).setImageDrawable(icon)
        (binding.storageAppUsage as TextView).text = ""
        // Type 1 needs only an initialized manager; types 2 to 4 also need some external storage,
        // otherwise the bar keeps its inflated defaults.
        if(ImprovedFolderManager.initialized && (type == 1 || ImprovedFolderManager.anyExternalAvailable)){
            ImprovedFolderManager.getStorage(type, index).addListener(listener)
            // An already calculated storage is shown at once; otherwise the bars stay
            // indeterminate until the listener is called.
            if(ImprovedFolderManager.getStorage(type, index).isStorageCalculated){
                listener.onCalculationChanged(ImprovedFolderManager.StorageSpaceInfo(ImprovedFolderManager.getStorage(type, index)))
            }else{
                setText(binding.storageAppUsage as TextView, R.string.msg_calculating)
                (binding.storageTypeUsed as StorageBarTypeView).setUsageText()
                (binding.storageTypeData as StorageBarTypeView).setUsageText()
                (binding.storageTypeCache as StorageBarTypeView).setUsageText()
                (binding.storageBarUsed as LinearProgressIndicator).isIndeterminate = true
            }
        }
    }

    inner class Listener{
        /**
         * All sizes are divided by 1048576 to get MiB so that progress fits an Int; for example 64
         * GiB total gives a max of 65536.
         */
        fun onCalculationChanged(storageInfo : ImprovedFolderManager.StorageSpaceInfo){
            (binding.storageBarUsed as LinearProgressIndicator).isIndeterminate = false
            (binding.storageBarUsed as LinearProgressIndicator).max = (storageInfo.total/1048576).toInt()
            (binding.storageBarApp as LinearProgressIndicator).max = (storageInfo.total/1048576).toInt()
            (binding.storageBarCache as LinearProgressIndicator).max = (storageInfo.total/1048576).toInt()

            // Animation is skipped once after a restore in which the storage was already
            // calculated, so restored values appear without replaying the fill.
            setProgressCompat(binding.storageBarUsed as LinearProgressIndicator, (storageInfo.used/1048576).toInt(), !removeAnimationsUntilNextTime)

            setProgressCompat(binding.storageBarApp as LinearProgressIndicator, (storageInfo.usedByApp/1048576).toInt(), !removeAnimationsUntilNextTime)

            setProgressCompat(binding.storageBarCache as LinearProgressIndicator, (storageInfo.usedByAppCache/1048576).toInt(), !removeAnimationsUntilNextTime)
            if(!removeAnimationsUntilNextTime) {
                setText(binding.storageAppUsage as TextView, Util.autoFormatMemoryValue((storageInfo.usedByApp)))
            }else{
                (binding.storageAppUsage as TextView).text = (Util.autoFormatMemoryValue((storageInfo.usedByApp)))
            }
            (binding.storageTypeUsed as StorageBarTypeView).setUsageText(!removeAnimationsUntilNextTime, Util.autoFormatMemoryValue((storageInfo.used)))
            (binding.storageTypeData as StorageBarTypeView).setUsageText(!removeAnimationsUntilNextTime, Util.autoFormatMemoryValue((storageInfo.usedByAppData)))
            (binding.storageTypeCache as StorageBarTypeView).setUsageText(!removeAnimationsUntilNextTime, Util.autoFormatMemoryValue((storageInfo.usedByAppCache)))
            // The skip is one-shot; every later update animates again.
            removeAnimationsUntilNextTime = false
        }
    }

    // The storage holds the listener only while the bar is attached, so a bar that is left is
    // released; one that comes back is added again.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (ImprovedFolderManager.initialized && (type == 1 || ImprovedFolderManager.anyExternalAvailable)) ImprovedFolderManager.getStorage(type, index).listeners.addIfAbsent(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (ImprovedFolderManager.initialized && (type == 1 || ImprovedFolderManager.anyExternalAvailable)) ImprovedFolderManager.getStorage(type, index).listeners.remove(listener)
    }

    override fun onSaveInstanceState(): Parcelable? {
        //begin boilerplate code so parent classes can save state
        val bundle = Bundle()
        bundle.putParcelable("superState", super.onSaveInstanceState())
        // This reads the storage via getStorage even when the init block skipped it because the
        // manager was uninitialized or no external storage was available.
        bundle.putBoolean("isInitializedEarly", ImprovedFolderManager.getStorage(type, index).isStorageCalculated)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        var viewState = state
        if (viewState is Bundle) {
            val bundle = viewState
            // A missing flag defaults to false, which keeps animations on.
            removeAnimationsUntilNextTime = bundle.getBoolean("isInitializedEarly", false)
            // From API 33 the typed getParcelable overload is used; older levels fall back to the
            // untyped call.
            viewState = if (Build.VERSION.SDK_INT >= 33) {
                bundle.getParcelable("superState", Parcelable::class.java)
            } else {
                bundle.getParcelable("superState")
            }
        }
        // A non-Bundle state passes through unchanged to the parent.
        super.onRestoreInstanceState(viewState)
    }
}
