package com.sollavo.v2.fragments

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/** The divider line between the settings entries. */
class PrefDivider(context: Context?) : DividerItemDecoration(context!!, VERTICAL)
