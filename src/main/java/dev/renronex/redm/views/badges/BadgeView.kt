/*
 * Draws a small filled dot in the system error colour, always sized 8dp by 8dp whatever the parent
 * asks for. The colour is set once on circlePaint in init and reused on every onDraw.
 * setVisibility puts back full opacity and scale each time the badge is shown.
 */
package dev.renronex.redm.views.badges

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.res.ResourcesCompat
import dev.renronex.redm.R
import dev.renronex.redm.helpers.Util

class BadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs) {
    /**
     * This is the only paint used in onDraw. It is created once so that drawing does not allocate
     * a new Paint.
     */
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        circlePaint.color = ResourcesCompat.getColor(resources, R.color.system_error_color, null)
        textPaint.color = ResourcesCompat.getColor(resources, R.color.system_error_text_color, null)

        textPaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            12F, context.resources.displayMetrics
        ).toInt().toFloat()

        // The minimum size matches the fixed 8dp square that onMeasure reports.
        minimumHeight = Util.convertDPToPixels(context, 8f).toInt()
        minimumWidth = Util.convertDPToPixels(context, 8f).toInt()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // A centre of (4dp, 4dp) with a 4dp radius makes the circle fill the 8dp square. Each
        // value is cut to whole pixels by toInt, so 10.5 becomes 10.
        canvas.drawCircle(
            Util.convertDPToPixels(context, 4f).toInt().toFloat(),
            Util.convertDPToPixels(context, 4f).toInt().toFloat(),
            Util.convertDPToPixels(context, 4f).toInt().toFloat(),
            circlePaint
        )
    }

    /**
     * Both measure specs are ignored and no super.onMeasure call is made. Wrap_content or
     * match_parent therefore still give the fixed 8dp square.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.setMeasuredDimension(
            Util.convertDPToPixels(context, 8f).toInt(),
            Util.convertDPToPixels(context, 8f).toInt()
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val paddingLeft = paddingLeft
        val paddingRight = paddingRight

        val paddingTop = paddingTop
        val paddingBottom = paddingBottom
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)

        // Only VISIBLE resets the values. Hiding the badge leaves whatever alpha and scale were
        // set earlier until it is shown again.
        if(visibility == VISIBLE){
            alpha = 1f
            scaleX = 1f
            scaleY = 1f
        }
    }

}
