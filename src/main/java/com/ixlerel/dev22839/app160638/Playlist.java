package com.ixlerel.dev22839.app160638;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A podcast's list of tracks with the current track and the play modes. The list activity builds
 * it from its resource arrays (PlaylistBuilder); the PlaylistManager expands its feeds, saves it
 * and loads it back (PlaylistStore).
 */
public class Playlist {

    /** How the list moves on: only MANUAL is used (it moves when next() or previous() is called). */
    public enum AdvanceMode { MANUAL }

    /** Why next() is called: a user's request, or the end of the current track. */
    public enum AdvanceReason { MANUAL, TRACK_COMPLETED }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /** E.g. "Podcast_X/podcast_playlist_1". */
    public String id;
    public String title;
    public String description;
    public String imageUrl;
    public String author;
    public String link;
    /** Assets folder of the asset items ("folder/uri"), the id. */
    public String folder;
    public AdvanceMode advanceMode = AdvanceMode.MANUAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
    /** Full class name of the Episode activity that shows this list's items. */
    public String activityClassName;
    /** The id's prefix before '/' ("Podcast_X"): an Episode adopts a list whose fragment its class name contains. */
    public String classNameFragment;

    private final List<AudioItem> items = new ArrayList<>();
    private int currentIndex = -1;
    /** Play order while shuffling, a permutation of the indices. */
    private List<Integer> shuffleOrder;

    private Playlist() {
    }

    /** True when a track_types entry is a feed, so that the PlaylistManager must expand the list. */
    public static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes) {
        final Resources res = context.getResources();
        final String[] types = res.getStringArray(typesArrayRes);
        final String[] files = res.getStringArray(filesArrayRes);
        for (int i = 0; i < types.length; i++) {
            if (AudioItem.TrackType.parse(types[i], files[i]) == AudioItem.TrackType.FEED) {
                return true;
            }
        }
        return false;
    }

    /** Called before a list syncs with the audio service; there is nothing to set up. */
    public static void prepare() {
    }

    public int size() {
        return items.size();
    }

    /** The item at index, or null for an invalid index. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** -1 when there is no current track. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public String getUri(int index) {
        final AudioItem item = getItem(index);
        return item == null ? null : item.uri;
    }

    /** Index of the item that isSameAs the given one, -1 if absent. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (uri != null && uri.equals(items.get(i).uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track in play order (the list order, or a shuffled order). At the end of a
     * track ONE_TRACK stays on it, and past the last track OFF ends the list (-1); otherwise, and
     * always for MANUAL, it starts over (with a new shuffle).
     */
    public void next(AdvanceReason reason) {
        final int n = items.size();
        final boolean completed = reason == AdvanceReason.TRACK_COMPLETED;
        if (n == 0) {
            currentIndex = -1;
            return;
        }
        if (completed && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return;
        }
        List<Integer> order = playOrder();
        int position = order.indexOf(currentIndex) + 1;
        if (position >= n) {
            if (completed && repeatMode == RepeatMode.OFF) {
                currentIndex = -1;
                return;
            }
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                shuffleOrder = null;
                order = playOrder();
            }
            position = 0;
        }
        currentIndex = order.get(position);
    }

    /** Moves to the previous track in play order; from the first it goes to the last. */
    public void previous() {
        final int n = items.size();
        if (n == 0) {
            currentIndex = -1;
            return;
        }
        final List<Integer> order = playOrder();
        final int position = order.indexOf(currentIndex) - 1;
        currentIndex = order.get(position < 0 ? n - 1 : position);
    }

    private List<Integer> playOrder() {
        if (shuffleMode == ShuffleMode.SHUFFLE && shuffleOrder != null && shuffleOrder.size() == items.size()) {
            return shuffleOrder;
        }
        final List<Integer> order = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            Collections.shuffle(order);
            shuffleOrder = order;
        }
        return order;
    }

    /** The same logical list: both have the same id. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }

    /** The very same instance. */
    public boolean isEqualTo(Object other) {
        return this == other;
    }

    /**
     * Builds a Playlist. The list activity fills it from its resource arrays on the main thread;
     * the PlaylistManager fills it on its worker thread, where feed entries are fetched and
     * expanded into their episodes. cancel() may come from the main thread at any time.
     */
    public static class PlaylistBuilder {
        private static final String ITUNES_NS = "http://www.itunes.com/dtds/podcast-1.0.dtd";
        private static final int TIMEOUT_MILLIS = 30000;

        public String id;
        public String title;
        public String description;
        public String imageUrl;
        public String author;
        public String link;
        public AdvanceMode advanceMode = AdvanceMode.MANUAL;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String activityClassName;

        private final List<AudioItem> items = new ArrayList<>();
        private volatile boolean cancelled;
        private volatile boolean running;
        private volatile boolean pending = true;
        private volatile boolean failed;

        public PlaylistBuilder(Context context) {
        }

        public PlaylistBuilder(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /** Adds one item per entry of the four parallel string arrays (no feed entries here). */
        public PlaylistBuilder addTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            final Resources res = context.getResources();
            return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                    res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
        }

        /**
         * Adds one item per entry; a feed entry is fetched and adds one item per episode. A feed that
         * can't be fetched or read makes build() return null.
         */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            running = true;
            try {
                for (int i = 0; i < files.length && !cancelled; i++) {
                    final AudioItem.TrackType type = AudioItem.TrackType.parse(types[i], files[i]);
                    if (type == AudioItem.TrackType.FEED) {
                        addFeed(files[i]);
                    } else {
                        items.add(new AudioItem(files[i], titles[i], descriptions[i], type));
                    }
                }
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
                failed = true;
            } finally {
                running = false;
            }
            return this;
        }

        /** Fetches an RSS feed and adds each item that has an enclosure. */
        private void addFeed(String feedUrl) throws IOException, XmlPullParserException {
            final HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try (InputStream in = connection.getInputStream()) {
                final XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(in, null);
                AudioItem item = null;
                for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !cancelled; event = parser.next()) {
                    final String name = parser.getName();
                    final boolean rss = "".equals(parser.getNamespace());
                    if (event == XmlPullParser.START_TAG && rss && "item".equals(name)) {
                        item = new AudioItem(null, null, null, AudioItem.TrackType.REMOTE);
                    } else if (event == XmlPullParser.START_TAG && item != null) {
                        if (rss && "enclosure".equals(name)) {
                            item.uri = parser.getAttributeValue(null, "url");
                        } else if (rss && "title".equals(name)) {
                            item.title = parser.nextText();
                        } else if (rss && "description".equals(name)) {
                            item.description = parser.nextText();
                        } else if (rss && "pubDate".equals(name)) {
                            item.date = parser.nextText();
                        } else if (ITUNES_NS.equals(parser.getNamespace()) && "duration".equals(name)) {
                            item.duration = parseDuration(parser.nextText());
                        }
                    } else if (event == XmlPullParser.END_TAG && rss && "item".equals(name) && item != null) {
                        if (item.uri != null) {
                            items.add(item);
                        }
                        item = null;
                    }
                }
            } finally {
                connection.disconnect();
            }
        }

        /** "h:mm:ss", "mm:ss" or plain seconds; 0 when unreadable. */
        private static int parseDuration(String text) {
            int seconds = 0;
            try {
                for (String part : text.trim().split(":")) {
                    seconds = seconds * 60 + Integer.parseInt(part.trim());
                }
            } catch (NumberFormatException e) {
                return 0;
            }
            return seconds;
        }

        /** The playlist, or null when a feed failed. Its folder is the id and its class name fragment the id's prefix. */
        public Playlist build() {
            try {
                if (failed) {
                    return null;
                }
                final Playlist playlist = new Playlist();
                playlist.id = id;
                playlist.title = title;
                playlist.description = description;
                playlist.imageUrl = imageUrl;
                playlist.author = author;
                playlist.link = link;
                playlist.advanceMode = advanceMode;
                playlist.shuffleMode = shuffleMode;
                playlist.repeatMode = repeatMode;
                playlist.activityClassName = activityClassName;
                playlist.folder = id;
                playlist.classNameFragment = id.contains("/") ? id.substring(0, id.indexOf('/')) : id;
                playlist.items.addAll(items);
                return playlist;
            } finally {
                pending = false;
            }
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /** Adding tracks (fetching feeds) right now. */
        public boolean isRunning() {
            return running;
        }

        /** Not built yet. */
        public boolean isPending() {
            return pending;
        }
    }

    /**
     * Saves a playlist as JSON in the app's private files, with the time it was saved, and loads
     * it back. The PlaylistManager sets state to STALE_STATUS from the main thread to cancel a load.
     */
    public static class PlaylistStore {
        public enum LoaderState { IDLE, LOADING, SAVING, DONE, FAILED, STALE_STATUS }

        public volatile LoaderState state = LoaderState.IDLE;
        /** When the playlist was saved, in ms since the epoch. */
        public long timestamp;

        private Playlist playlist;

        public PlaylistStore() {
        }

        public PlaylistStore(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the file. Throws FileNotFoundException when there is none; content that is not a
         * saved playlist makes hasFailed() true.
         */
        public void load(Context context, String filename) throws IOException {
            setState(LoaderState.LOADING);
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = context.openFileInput(filename)) {
                final byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1 && !isCancelled(); n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
            } catch (IOException e) {
                setState(LoaderState.FAILED);
                throw e;
            }
            if (isCancelled()) {
                return;
            }
            try {
                final JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                timestamp = json.getLong("timestamp");
                playlist = fromJson(json);
                setState(LoaderState.DONE);
            } catch (JSONException | IllegalArgumentException e) {
                setState(LoaderState.FAILED);
            }
        }

        /** Writes the playlist, stamped with the present time. */
        public void save(Context context, String filename) throws IOException {
            setState(LoaderState.SAVING);
            timestamp = System.currentTimeMillis();
            try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                out.write(toJson().toString().getBytes(StandardCharsets.UTF_8));
                setState(LoaderState.DONE);
            } catch (IOException e) {
                setState(LoaderState.FAILED);
                throw e;
            } catch (JSONException e) {
                setState(LoaderState.FAILED);
                throw new IOException(e);
            }
        }

        /** The playlist that load() read. */
        public Playlist toPlaylist(Context context) {
            return playlist;
        }

        public boolean isCancelled() {
            return state == LoaderState.STALE_STATUS;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isLoading() {
            return state == LoaderState.LOADING;
        }

        public boolean isSaving() {
            return state == LoaderState.SAVING;
        }

        /** A cancel (STALE_STATUS) is never overwritten. */
        private void setState(LoaderState newState) {
            if (state != LoaderState.STALE_STATUS) {
                state = newState;
            }
        }

        private JSONObject toJson() throws JSONException {
            final JSONObject json = new JSONObject();
            json.put("timestamp", timestamp);
            json.put("id", playlist.id);
            json.put("title", playlist.title);
            json.put("description", playlist.description);
            json.put("imageUrl", playlist.imageUrl);
            json.put("author", playlist.author);
            json.put("link", playlist.link);
            json.put("folder", playlist.folder);
            json.put("activityClassName", playlist.activityClassName);
            json.put("classNameFragment", playlist.classNameFragment);
            json.put("advanceMode", playlist.advanceMode.name());
            json.put("currentIndex", playlist.currentIndex);
            final JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                final JSONObject entry = new JSONObject();
                entry.put("uri", item.uri);
                entry.put("title", item.title);
                entry.put("description", item.description);
                entry.put("artist", item.artist);
                entry.put("album", item.album);
                entry.put("date", item.date);
                entry.put("duration", item.duration);
                entry.put("type", item.type.name());
                items.put(entry);
            }
            json.put("items", items);
            return json;
        }

        private static Playlist fromJson(JSONObject json) throws JSONException {
            final Playlist p = new Playlist();
            p.id = json.optString("id", null);
            p.title = json.optString("title", null);
            p.description = json.optString("description", null);
            p.imageUrl = json.optString("imageUrl", null);
            p.author = json.optString("author", null);
            p.link = json.optString("link", null);
            p.folder = json.optString("folder", null);
            p.activityClassName = json.optString("activityClassName", null);
            p.classNameFragment = json.optString("classNameFragment", null);
            p.advanceMode = AdvanceMode.valueOf(json.getString("advanceMode"));
            p.currentIndex = json.getInt("currentIndex");
            final JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                final JSONObject entry = items.getJSONObject(i);
                final AudioItem item = new AudioItem(entry.optString("uri", null), entry.optString("title", null),
                        entry.optString("description", null), AudioItem.TrackType.valueOf(entry.getString("type")));
                item.artist = entry.optString("artist", null);
                item.album = entry.optString("album", null);
                item.date = entry.optString("date", null);
                item.duration = entry.getInt("duration");
                p.items.add(item);
            }
            return p;
        }
    }
}
