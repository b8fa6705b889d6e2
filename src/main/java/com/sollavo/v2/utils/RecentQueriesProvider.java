/*
 * Provides recent search suggestions under an authority built from the application id, storing
 * only the query text.
 */
package com.sollavo.v2.utils;

import android.content.SearchRecentSuggestionsProvider;

import com.bralevio.v2.rc.BuildConfig;

public class RecentQueriesProvider extends SearchRecentSuggestionsProvider {
    /**
     * Strips any ".debug" text from the id, so debug and release builds share one authority
     * string.
     */
    public final static String AUTHORITY = BuildConfig.APPLICATION_ID.replace(".debug", "") + ".RecentQueriesProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public RecentQueriesProvider() {
        // The base provider needs its authority and mode set here in the constructor before it
        // serves queries.
        setupSuggestions(AUTHORITY, MODE);
    }


}
