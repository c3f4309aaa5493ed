/*
 * Drives SetRingtoneService under Robolectric and listens to its local broadcasts. setUp registers
 * one receiver for the RINGTONE_SET and ERROR actions and records each action's suffix in heard.
 * setRingtone starts the service with an episode, a folder and a ringtone type, then pumps Host so
 * the work finishes before the asserts. One test seeds the shared audio cache with a file and
 * expects the notification sound to read back those bytes, and the other leaves the cache empty
 * and expects ERROR.
 */
package com.ixlerel.dev22839.app160638;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String SERVICE = "com.ixlerel.dev22839.app160638.SetRingtoneService.";
    private static final String URI = "http://127.0.0.1:8089/podcast_1580908139_60170ce19b/episode1.wav";
    /**
     * These four bytes are written as the cached file and read back through the content resolver,
     * which proves the sound uri points at them.
     */
    private static final byte[] AUDIO = {82, 73, 70, 70};

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        Host.init();
        final IntentFilter filter = new IntentFilter(SERVICE + "RINGTONE_SET");
        filter.addAction(SERVICE + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stripping the prefix records plain RINGTONE_SET or ERROR, and the tests compare
                // the whole list, so any extra broadcast fails them.
                heard.add(intent.getAction().substring(SERVICE.length()));
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Clears the cache registered under AudioService.CACHE_FILE so a seeded cache does not
        // carry over into the next test.
        AudioCacheService.putCache(AudioService.CACHE_FILE, null);
    }

    private void setRingtone(int type) {
        app.startService(new Intent(app, SetRingtoneService.class)
                .putExtra(SERVICE + "AUDIO_ITEM", new AudioItem(URI, "Episode 1", "", AudioItem.TrackType.REMOTE))
                .putExtra(SERVICE + "AUDIO_FOLDER", "Podcast_1580908139_60170ce19b/podcast_playlist_1")
                .putExtra(SERVICE + "RINGTONE_TYPE", type));
        Host.pump();
    }

    @Test
    public void aCachedEpisodeBecomesTheNotificationSound() throws Exception {
        final AudioCacheMap cache = new AudioCacheMap(16, null);
        cache.setFilePath(URI, "episode1.wav");
        cache.setFlag(URI, true);
        final File cached = new File(cache.getFilePath(URI));
        // The path comes back from the cache, and its parent directory may not exist yet, so it is
        // created before the write.
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), AUDIO);
        AudioCacheService.putCache(AudioService.CACHE_FILE, cache);

        setRingtone(RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(asList("RINGTONE_SET"), heard);
        final Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (InputStream in = app.getContentResolver().openInputStream(sound)) {
            assertArrayEquals(AUDIO, in.readAllBytes());
        }
    }

    @Test
    public void anEpisodeThatIsNotCachedIsAnError() {
        // Nothing is put in the cache here, so the service is expected to answer with a single
        // ERROR.
        setRingtone(RingtoneManager.TYPE_RINGTONE);
        assertEquals(asList("ERROR"), heard);
    }
}
