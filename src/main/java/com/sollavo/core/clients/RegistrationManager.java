/*
 * Reports and clears the sign-in state. That state lives only in the shared preferences, not in
 * the manager. Each getInstance call builds a new manager whose only field is the activity, and
 * that activity is used just to show the sign-in form. The per-provider checks compare the stored
 * provider name with a fixed literal. forgetRegistration removes the provider and user entries in
 * one edit.
 */
package com.sollavo.core.clients;

import android.app.Activity;

import com.sollavo.core.utils.Utils;

import standin.SignInService;

/**
 * The signed-in provider ("facebook", "twitter", "google" or "email") is stored under KEY_PROVIDER,
 * and the signed-in user, as JSON, under KEY_USER.
 */
public class RegistrationManager {
    public static final String KEY_PROVIDER = "registration_provider";
    public static final String KEY_USER = "user";
    private final Activity activity;

    private RegistrationManager(Activity activity) {
        this.activity = activity;
    }

    public static RegistrationManager getInstance(Activity activity) {
        return new RegistrationManager(activity);
    }

    private boolean isRegisteredFrom(String provider) {
        // The literal is the receiver of equals, so a missing entry (null) gives false instead of
        // throwing.
        return provider.equals(Utils.getPreferences().getString(KEY_PROVIDER, null));
    }

    public boolean isRegistered() {
        // Only the provider key counts here: a stored user with no provider still reads as not
        // registered.
        return Utils.getPreferences().contains(KEY_PROVIDER);
    }

    public boolean isRegisteredFromFacebook() {
        return isRegisteredFrom("facebook");
    }

    public boolean isRegisteredFromTwitter() {
        return isRegisteredFrom("twitter");
    }

    public boolean isRegisteredFromGoogle() {
        return isRegisteredFrom("google");
    }

    public boolean isRegisteredFromEmail() {
        return isRegisteredFrom("email");
    }

    public void forgetRegistration() {
        Utils.getPreferences().edit().remove(KEY_PROVIDER).remove(KEY_USER).apply();
    }

    public void showRegistrationForm(SignInService.Listener listener) {
        SignInService.showForm(activity, listener);
    }
}
