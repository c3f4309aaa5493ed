package com.ixlerel.dev22839.app160638;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One track of a Playlist. It travels in intents and saved instance state, so it is Parcelable
 * and every field round-trips.
 */
public class AudioItem implements Parcelable {

    /**
     * Kind of a track, named in a podcast's track_types array by these lower-case names:
     * <ul>
     * <li>"file": a file on the device (absolute path or file: uri)</li>
     * <li>"asset": a file bundled in the app's assets, under the playlist's folder</li>
     * <li>"resource": an android.resource: uri</li>
     * <li>"remote": an http(s) audio file that can be streamed, cached or downloaded</li>
     * <li>"stream": an http(s) live stream</li>
     * <li>"feed": an RSS feed url; the PlaylistManager expands it into its episodes</li>
     * </ul>
     * Names are read leniently (trimmed, any case). An unknown or empty name is taken from the uri:
     * http(s) is "remote", android.resource: is "resource", file: or "/" is "file", else "asset".
     */
    public enum TrackType {
        FILE, ASSET, RESOURCE, REMOTE, STREAM, FEED;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        static TrackType parse(String name, String uri) {
            if (name != null) {
                for (TrackType type : values()) {
                    if (type.name().equalsIgnoreCase(name.trim())) {
                        return type;
                    }
                }
            }
            final String u = uri == null ? "" : uri.trim().toLowerCase(Locale.US);
            if (u.startsWith("http://") || u.startsWith("https://")) {
                return REMOTE;
            } else if (u.startsWith("android.resource:")) {
                return RESOURCE;
            } else if (u.startsWith("file:") || u.startsWith("/")) {
                return FILE;
            }
            return ASSET;
        }
    }

    public String uri;
    public String title;
    public String description;
    public String artist;
    public String album;
    /** Date text as the source gives it (an RSS pubDate, a year); DateParser reads it. */
    public String date;
    /** Length in seconds, 0 when unknown. */
    public int duration;
    public TrackType type;

    public AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** A non-null placeholder that is the same as no other item. */
    public static AudioItem empty() {
        return new AudioItem(null, "", "", TrackType.FILE);
    }

    /** True when both are non-null and have the same uri. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        return a != null && a.isSameAs(b);
    }

    public boolean isSameAs(AudioItem other) {
        return other != null && uri != null && uri.equals(other.uri);
    }

    /** An http(s) uri: streamed, cached or downloaded. */
    public boolean isRemote() {
        final String u = uri == null ? "" : uri.toLowerCase(Locale.US);
        return u.startsWith("http://") || u.startsWith("https://");
    }

    public boolean isLocalFile() {
        return type == TrackType.FILE;
    }

    /** Bundled in the assets, under the playlist's folder. */
    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** Packaged with the app (a resource or an asset), so it plays at once. */
    public boolean isResource() {
        return type == TrackType.RESOURCE || type == TrackType.ASSET;
    }

    public boolean isLiveStream() {
        return type.isLiveStream();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(date);
        out.writeInt(duration);
        out.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            final AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.artist = in.readString();
            item.album = in.readString();
            item.date = in.readString();
            item.duration = in.readInt();
            item.type = TrackType.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
