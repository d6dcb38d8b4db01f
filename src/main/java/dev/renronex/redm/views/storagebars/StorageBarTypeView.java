/*
 * Compound view that inflates the storage sub-item layout into itself and fills its colored icon,
 * type name and usage labels. Color and name come from XML attributes in the constructor; setText
 * replaces the name afterwards and the setUsageText variants fill the usage label.
 */
package dev.renronex.redm.views.storagebars;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import dev.renronex.redm.databinding.SettingsStorageSubitemBinding;

import dev.renronex.redm.R;

import dev.renronex.redm.helpers.Helpers;

public class StorageBarTypeView extends ConstraintLayout
{
    public int color = 0;
    public String typeName = "";
    public SettingsStorageSubitemBinding binding = null;

    public StorageBarTypeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater layoutInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so the binding is built over
        // the view and its newly added children.
        binding = new SettingsStorageSubitemBinding(layoutInflater.inflate(R.layout.settings_storage_subitem, this, true));

        // The try-with-resources form closes the TypedArray when the block ends; an exception
        // while reading is logged, and whatever was read before it stays in place.
        try(TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.StorageBarTypeView, 0, 0))
        {
            // The Color.RED default never applies, since each attribute is read only when present.
            if(attributesArray.hasValue(0)) color = attributesArray.getColor(0, Color.RED);
            if(attributesArray.hasValue(1)) typeName = attributesArray.getString(1);
            // the attribute at index 2 is read but not used
            if(attributesArray.hasValue(2)) attributesArray.getString(2);
        } catch (Exception ignored)
        {
            Log.wtf("Storage type icon", "Huh?");
        }

        ((StorageBarTypeIconView) binding.storageTypeIcon).setColor(color);
        ((TextView) binding.storageTypeName).setText(typeName);
        ((TextView) binding.storageTypeUsage).setText("");
    }

    public void setText(int type)
    {
        ((TextView)binding.storageTypeName).setText(type);
    }

    public void setText(String text)
    {
        ((TextView)binding.storageTypeName).setText(text);
    }

    public void setUsageText()
    {
        Helpers.setText((TextView)binding.storageTypeUsage, R.string.msg_calculating);
    }

    /**
     * animate picks which of the two setText calls writes text into the usage label.
     */
    public void setUsageText(boolean animate, String text)
    {
        if(animate) Helpers.setText((TextView)binding.storageTypeUsage, text);
        else ((TextView)binding.storageTypeUsage).setText(text);
    }
}
