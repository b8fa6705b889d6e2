/*
 * The menu and the listener live only in fields and must be attached before onCreateView runs.
 * Without a menu the list is empty, and without a listener a tap does nothing.
 */
package com.sollavo.v2.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A bottom sheet that lists a menu's items, the checked one marked, and hands the tapped item on. */
class MenuFragmentDialog : BottomSheetDialogFragment() {
    private var menu: Menu? = null
    private var listener: ((MenuItem) -> Unit)? = null

    fun attachMenu(menu: Menu) {
        this.menu = menu
    }

    fun attachListener(listener: (MenuItem) -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Copies the items in menu order, so a list position is also the menu index and the click
        // handler can map it straight back to its MenuItem.
        val items = List(menu?.size() ?: 0) { menu!!.getItem(it) }
        return ListView(inflater.context).apply {
            choiceMode = ListView.CHOICE_MODE_SINGLE
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, items.map { it.title })
            setItemChecked(items.indexOfFirst { it.isChecked }, true)
            setOnItemClickListener { _, _, position, _ -> listener?.invoke(items[position]) }
        }
    }
}
