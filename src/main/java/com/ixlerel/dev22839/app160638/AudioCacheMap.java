package com.ixlerel.dev22839.app160638;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The cache entries of one cache file, keyed by track URL. It keeps the most recently used
 * entries; an entry pushed out deletes its file. Worker threads (saver, updater, screen tasks)
 * read it too, so every method is synchronized.
 */
public class AudioCacheMap {

    interface RemovalListener {
        void onRemoved(String uri, String path, boolean deleted);
    }

    /** A sentinel that AudioCacheService treats like null. */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public CacheSource.StatusListener statusListener;
    public RemovalListener removalListener;

    private final LinkedHashMap<String, CacheItem> items;

    AudioCacheMap(final int maxEntries, RemovalListener removalListener) {
        this.removalListener = removalListener;
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() <= maxEntries) {
                    return false;
                }
                removed(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    private void removed(String uri, CacheItem item) {
        final String path = item.fileName.isEmpty() ? "" : new File(getCacheDirectory(), item.fileName).getPath();
        if (path.isEmpty() || !new File(path).exists()) {
            return;
        }
        final boolean deleted = new File(path).delete();
        if (removalListener != null) {
            removalListener.onRemoved(uri, path, deleted);
        }
    }

    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    private void changed(String uri, CacheItem item) {
        if (statusListener != null) {
            statusListener.onStatusChanged(uri, item.state);
        }
    }

    /** Copies the other map's entries in; on the same URL the other map's entry wins. */
    void mergeFrom(AudioCacheMap other) {
        final Map<String, CacheItem> copy;
        synchronized (other) {
            copy = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            items.putAll(copy);
        }
    }

    /** The URL has an entry. */
    synchronized boolean isCached(String uri) {
        return items.containsKey(uri);
    }

    /** The URL's entry holds a downloaded file. */
    synchronized boolean hasEntry(String uri) {
        final CacheItem item = items.get(uri);
        return item != null && item.downloaded;
    }

    synchronized CacheItem getItem(String uri) {
        final CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    synchronized CacheItem.CacheState getStatus(String uri) {
        final CacheItem item = items.get(uri);
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    synchronized void setStatus(String uri, CacheItem.CacheState state) {
        final CacheItem item = entry(uri);
        if (item.state != state) {
            item.state = state;
            changed(uri, item);
        }
    }

    synchronized int getProgress(String uri) {
        final CacheItem item = items.get(uri);
        return item != null ? item.progress : -1;
    }

    synchronized void setProgress(String uri, int progress) {
        final CacheItem item = entry(uri);
        if (item.progress != progress) {
            item.progress = progress;
            changed(uri, item);
        }
    }

    synchronized void setProgressAndStatus(String uri, int progress, CacheItem.CacheState state) {
        final CacheItem item = entry(uri);
        if (item.progress != progress || item.state != state) {
            item.progress = progress;
            item.state = state;
            changed(uri, item);
        }
    }

    synchronized void setFlag(String uri, boolean downloaded) {
        final CacheItem item = entry(uri);
        if (item.downloaded != downloaded) {
            item.downloaded = downloaded;
            changed(uri, item);
        }
    }

    /** The same URL always gets the same name: a hash of the URL plus its extension. */
    String generateFileName(String url) {
        final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        final String name = UUID.nameUUIDFromBytes(url.getBytes(UTF_8)).toString();
        return extension.isEmpty() ? name : name + "." + extension;
    }

    synchronized void setFilePath(String uri, String fileName) {
        final CacheItem item = entry(uri);
        if (!fileName.equals(item.fileName)) {
            item.fileName = fileName;
            changed(uri, item);
        }
    }

    /**
     * The path of an entry's file; a key without an entry is taken as a file name. Empty when
     * there is no name.
     */
    synchronized String getFilePath(String key) {
        final CacheItem item = items.get(key);
        final String fileName = item != null ? item.fileName : key;
        return fileName == null || fileName.isEmpty() ? "" : new File(getCacheDirectory(), fileName).getPath();
    }

    synchronized String getFileName(String uri) {
        final CacheItem item = items.get(uri);
        return item != null ? item.fileName : "";
    }

    /** The app's own folder on external storage (no Context here to ask for it). */
    String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.ixlerel.dev22839.app160638/files/audio").getPath();
    }

    /** Writes the entries, least recently used first, as a JSON array. */
    synchronized void save(File file) throws IOException, JSONException {
        final JSONArray array = new JSONArray();
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            final CacheItem item = e.getValue();
            array.put(new JSONObject().put("uri", e.getKey()).put("fileName", item.fileName)
                    .put("state", item.state.name()).put("downloaded", item.downloaded).put("progress", item.progress));
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(array.toString().getBytes(UTF_8));
        }
    }

    /** Adds the entries of a file written by save. */
    synchronized void load(File file) throws IOException, JSONException {
        final byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            new DataInputStream(in).readFully(bytes);
        }
        final JSONArray array = new JSONArray(new String(bytes, UTF_8));
        for (int i = 0; i < array.length(); i++) {
            final JSONObject o = array.getJSONObject(i);
            final CacheItem item = entry(o.getString("uri"));
            item.fileName = o.getString("fileName");
            item.state = CacheItem.CacheState.valueOf(o.getString("state"));
            item.downloaded = o.getBoolean("downloaded");
            item.progress = o.getInt("progress");
        }
    }
}
