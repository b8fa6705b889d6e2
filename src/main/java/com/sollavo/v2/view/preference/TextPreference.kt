/*
 * Holds the value text in a field and puts it on the row every time the row is bound.
 */
package com.sollavo.v2.view.preference

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.bralevio.v2.rc.R

/** A Preference that shows a value text beside its title. */
class TextPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {
    private var valueText: CharSequence? = null

    init {
        // The widget layout must contain a TextView with id value_text, since onBindViewHolder
        // casts the lookup result without a check.
        widgetLayoutResource = R.layout.preference_value
    }

    fun setValueText(text: CharSequence?) {
        valueText = text
        // notifyChanged makes the list rebind this row, so the new text shows without rebuilding
        // the screen.
        notifyChanged()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        (holder.findViewById(R.id.value_text) as TextView).text = valueText
    }
}
