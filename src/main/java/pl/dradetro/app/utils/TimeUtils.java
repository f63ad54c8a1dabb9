package pl.dradetro.app.utils;

import android.content.Context;

import pl.dradetro.app.R;

public class TimeUtils {

    /**
     * Under a minute is "just now", under an hour whole minutes, else whole hours.
     */
    public static String getTimeAgoLabel(Context context, int seconds) {
        if (seconds < 60) {
            return context.getString(R.string.just_now);
        } else if (seconds < 60 * 60) {
            return context.getString(R.string.minutes_ago, seconds / 60);
        }
        return context.getString(R.string.hours_ago, seconds / (60 * 60));
    }
}
