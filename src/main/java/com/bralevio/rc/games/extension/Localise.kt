/*
 * Sends any CharSequence through LocaleUtils.getString, so a key-style text becomes the resource
 * string it names.
 */
package com.bralevio.rc.games.extension

import com.sollavo.core.utils.LocaleUtils

fun CharSequence.localise(localeUtils: LocaleUtils): String = localeUtils.getString(this)
