/*
 * Builds a passcode keypad by inflating the view_passcode_panel layout into this ConstraintLayout,
 * then looking up its ten digit buttons and its enter and clear buttons by id. All of this runs
 * once in the init block. The view lookups depend on the inflation having already happened.
 */
package dev.renronex.redm.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import dev.renronex.redm.R

class PassCodePanel @JvmOverloads constructor(context: Context, attributeSet: AttributeSet): ConstraintLayout(
    context, attributeSet
) {
    interface PanelButtonClickedListener {

    }

    init {
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing true for attachToRoot adds the layout's views as children of this panel, which
        // is why the findViewById calls below can find the buttons.
        inflater.inflate(R.layout.view_passcode_panel, this,true)
        // Each cast throws if the id is not in the inflated layout (a null result) or if it names
        // a view that is not a MaterialButton.
        val button1: MaterialButton = findViewById(R.id.code_button_1) as MaterialButton
        val button2: MaterialButton = findViewById(R.id.code_button_2) as MaterialButton
        val button3: MaterialButton = findViewById(R.id.code_button_3) as MaterialButton
        val button4: MaterialButton = findViewById(R.id.code_button_4) as MaterialButton
        val button5: MaterialButton = findViewById(R.id.code_button_5) as MaterialButton
        val button6: MaterialButton = findViewById(R.id.code_button_6) as MaterialButton
        val button7: MaterialButton = findViewById(R.id.code_button_7) as MaterialButton
        val button8: MaterialButton = findViewById(R.id.code_button_8) as MaterialButton
        val button9: MaterialButton = findViewById(R.id.code_button_9) as MaterialButton
        val button0: MaterialButton = findViewById(R.id.code_button_0) as MaterialButton
        val buttonEnter: MaterialButton = findViewById(R.id.code_button_enter) as MaterialButton
        val buttonClear: MaterialButton = findViewById(R.id.code_button_clear) as MaterialButton
        buttonEnter.setOnClickListener {
        }
    }

    fun setListener(listener: PanelButtonClickedListener){
    }
}
