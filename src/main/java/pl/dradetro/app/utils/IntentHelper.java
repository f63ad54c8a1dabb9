/*
 * Builds the intents the app sends to system settings screens and to the speech recognizer, and
 * starts OverlayService only while the background preference allows it. Both settings intents
 * target this app's own package through a package: URI.
 */
package pl.dradetro.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;

import pl.dradetro.app.ui.overlay.OverlayService;

public class IntentHelper {

    /**
     * The settings tab's background checkbox; while it is off the overlay service isn't started.
     */
    public static final String PREF_BACKGROUND_SERVICE = "background_service";

    public static Intent getOverlayIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
    }

    public static Intent getAppSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
    }

    public static void startBackgroundService(Context context) {
        // A missing preference counts as on. SettingsPresenter writes the preference before
        // calling here, so its new value decides whether the service starts.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_BACKGROUND_SERVICE, true)) {
            context.startService(new Intent(context, OverlayService.class));
        }
    }

    public static Intent getSpeechToTextIntent() {
        return new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    }
}
