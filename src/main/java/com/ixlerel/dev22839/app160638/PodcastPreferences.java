package com.ixlerel.dev22839.app160638;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The app's settings screen: how episodes that are not cached play (PlayerType).
 */
public class PodcastPreferences extends PreferenceActivity {

    /** Key of the player type in the default shared preferences; the value is a PlayerType name. */
    static final String KEY_PLAYER_TYPE = "player_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    /** The chosen player type; STREAM until one is chosen. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAYER_TYPE, PlayerType.STREAM.name()));
    }
}
