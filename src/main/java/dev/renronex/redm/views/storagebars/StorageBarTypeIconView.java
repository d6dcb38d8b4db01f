/*
 * Draws one filled, anti-aliased circle in a color taken from its XML attribute or from setColor.
 * The radius starts at 14dp, which also becomes the minimum width and height, and onSizeChanged
 * later replaces it with half the smaller padded side.
 */
package dev.renronex.redm.views.storagebars;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import dev.renronex.redm.R;

import dev.renronex.redm.helpers.Util;

public class StorageBarTypeIconView extends View
{
    public float radius;
    public int color = 0;
    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StorageBarTypeIconView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Radius before layout; onSizeChanged overwrites it once the view has a size.
        radius = Util.convertDPToPixels(this.getContext(), 14);

        TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.StorageBarTypeIconView, 0, 0);
        try
        {
            // The Color.RED default never applies, since the color is read only when the attribute
            // is present.
            if(attributesArray.hasValue(0)) color = attributesArray.getColor(0, Color.RED);
        } catch (Exception ignored)
        {
            Log.wtf("Storage type icon", "Huh?");
        }
        attributesArray.recycle();

        // Without the attribute color stays 0 and the paint keeps its default black; setColor,
        // unlike this path, does apply a 0.
        if(color != 0) circlePaint.setColor(color);
        this.setMinimumHeight((int) radius);
        this.setMinimumWidth((int) radius);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The circle is centered at (radius, radius); a 40 by 30 view without padding gets radius
        // 15 and a circle centered at (15, 15).
        canvas.drawCircle(radius, radius, radius, circlePaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int desiredWidth = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        int resolvedWidth = resolveSizeAndState(desiredWidth, widthMeasureSpec, 1);

        // Height follows the resolved width rather than its own wishes; MeasureSpec.getSize strips
        // the state bits that resolveSizeAndState packs into resolvedWidth.
        int desiredHeight = MeasureSpec.getSize(resolvedWidth) - getPaddingBottom() + getPaddingTop();
        int resolvedHeight = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);

        setMeasuredDimension(resolvedWidth, resolvedHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = (float) (Math.min((float) w - (this.getPaddingLeft() + this.getPaddingRight()), (float) h - (this.getPaddingTop() + this.getPaddingBottom()))) / 2;
    }

    public void setColor(int color)
    {
        this.color = color;
        circlePaint.setColor(color);
        invalidate();
    }
}
