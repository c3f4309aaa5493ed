/*
 * Makes a track the device's default sound of one kind, one intent at a time on the IntentService
 * worker thread. onHandleIntent reads the item, the optional asset folder and the sound type, and
 * opens the audio from the bundled assets or from the file the shared audio cache holds for the
 * item's uri. It then writes a copy and registers it with MediaStore: on Android Q and later
 * MediaStore creates the file and hands back a stream, before Q the file is written directly and
 * its path recorded. The content uri it gets becomes the default through RingtoneManager, and a
 * local broadcast reports how it went.
 */
package com.ixlerel.dev22839.app160638;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification sound or alarm sound: copies its audio (a
 * bundled asset, or the audio cache's file) into the public Ringtones, Notifications or Alarms
 * folder, recorded in MediaStore, and sets the copy as the default of that type. Broadcasts
 * RINGTONE_SET when done, ERROR when not.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Extra keys read by onHandleIntent: the AudioItem parcelable, the asset folder the item's uri
     * is relative to, and the RingtoneManager type.
     */
    static final String EXTRA_AUDIO_ITEM = "com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.ixlerel.dev22839.app160638.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_TYPE";
    /**
     * Result actions with no extras; they are sent with CATEGORY_DEFAULT, so a receiver's filter
     * must list that category to match.
     */
    static final String BROADCAST_RINGTONE_SET = "com.ixlerel.dev22839.app160638.SetRingtoneService.RINGTONE_SET";
    static final String BROADCAST_ERROR = "com.ixlerel.dev22839.app160638.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        final String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type extra means the phone ringtone.
        final int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Notification and alarm types get their own public folders; every other type value goes
        // to Ringtones.
        final String publicFolder = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        // Stays ERROR unless every step through setting the default succeeds, because only the
        // line after that call changes it.
        String result = BROADCAST_ERROR;
        try {
            final InputStream in;
            final String name;
            // A missing item extra throws NullPointerException here, and the outer catch turns it
            // into an ERROR broadcast.
            if (item.isAsset()) {
                in = getAssets().open(folder == null || folder.isEmpty() ? item.uri : folder + "/" + item.uri);
                // Only the last path segment names the copy, e.g. "sounds/bell.mp3" gives
                // "bell.mp3".
                name = new File(item.uri).getName();
            } else {
                // The cache may be absent when nothing has loaded it under
                // AudioService.CACHE_FILE, and that is treated like a missing entry.
                final AudioCacheMap cache = AudioCacheService.getCache(AudioService.CACHE_FILE);
                if (cache == null || !cache.hasEntry(item.uri)) {
                    // FileNotFoundException is an IOException, so this ends in an ERROR broadcast.
                    throw new FileNotFoundException("not in the audio cache: " + item.uri);
                }
                final File cached = new File(cache.getFilePath(item.uri));
                in = new FileInputStream(cached);
                name = cached.getName();
            }
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            // The MIME type comes from the file extension, and is null when the extension is not
            // known.
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
            // Exactly one of the three flags is true for the ringtone, notification and alarm
            // types.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            final Uri uri;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Scoped storage: MediaStore creates the file in the public folder.
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, publicFolder);
                    uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    // The stream MediaStore opens for the new row receives the bytes.
                    copy(in, getContentResolver().openOutputStream(uri));
                } else {
                    final File dir = Environment.getExternalStoragePublicDirectory(publicFolder);
                    // The mkdirs result is not checked; if the folder still does not exist, the
                    // FileOutputStream below throws FileNotFoundException and the outcome is
                    // ERROR.
                    dir.mkdirs();
                    final File file = new File(dir, name);
                    copy(in, new FileOutputStream(file));
                    // The path is recorded only after the copy finished, so the row never points
                    // at a half-written file.
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    // The content uri is chosen from the file's path, so the row goes into the
                    // audio table for that storage volume.
                    uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                }
            } catch (IOException | RuntimeException e) {
                // On success copy closes the input, but insert or opening the output can fail
                // before copy runs, so it is closed here before the exception is passed on to the
                // outer catch.
                in.close();
                throw e;
            }
            // A SecurityException from this call is a RuntimeException, so a refused settings
            // write also ends as ERROR.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = BROADCAST_RINGTONE_SET;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // Sent on both outcomes, so a waiting screen always hears back.
        final Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * Both streams are closed when the copy ends, whether it succeeds or throws; it reads 8 KiB at
     * a time until read returns -1.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in; OutputStream output = out) {
            final byte[] buffer = new byte[8192];
            for (int n = input.read(buffer); n != -1; n = input.read(buffer)) {
                output.write(buffer, 0, n);
            }
        }
    }
}
