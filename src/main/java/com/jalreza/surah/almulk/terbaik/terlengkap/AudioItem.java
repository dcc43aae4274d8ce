/*
 * Describes a playlist track and how to compare it with others. Builder collects public fields,
 * and the private constructor copies them and sets a default type. Parcel support writes and reads
 * the same seven strings in one fixed order. equals and hashCode use every field, while isSame
 * matches tracks by uri alone through normalizeUri. hasLink and isDownloadable work out what
 * screens may do with a track from its type and uri.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One track of a playlist. Immutable; built with {@link Builder}. The uri of an asset track is its
 * name in the app's assets (under the playlist folder, if any); other tracks carry a web address.
 */
public final class AudioItem implements Parcelable {

    /**
     * Where a track comes from. The names are the ones the track types arrays hold.
     */
    public enum Type {
        /** A file shipped in the app's assets. */
        ASSET,
        /** A file on a web server; it can be streamed or downloaded to the cache. */
        REMOTE_FILE,
        /** An endless stream (internet radio); it can only be streamed. */
        LIVE_STREAM;

        public boolean isLiveStream() {
            return this == LIVE_STREAM;
        }
    }

    /**
     * Collects the fields of an item; {@link #build()} makes the item. A type left null becomes
     * {@link Type#ASSET}.
     */
    public static final class Builder {
        public String uri;
        public String title;
        public String description;
        public Type type;
        public String artist;
        public String album;
        public String year;

        public AudioItem build() {
            return new AudioItem(this);
        }
    }

    /**
     * Built from an empty Builder, so its type is ASSET and every text is null; empty() hands out
     * this one instance.
     */
    private static final AudioItem EMPTY = new Builder().build();

    public final String uri;
    public final String title;
    public final String description;
    public final Type type;
    public final String artist;
    public final String album;
    public final String year;

    private AudioItem(Builder builder) {
        this.uri = builder.uri;
        this.title = builder.title;
        this.description = builder.description;
        // type is never null after this line, so writeToParcel can call name() on it.
        this.type = (builder.type != null) ? builder.type : Type.ASSET;
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
    }

    private AudioItem(Parcel in) {
        this.uri = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        // valueOf throws IllegalArgumentException for a name that matches no constant; the read
        // order must match writeToParcel.
        this.type = Type.valueOf(in.readString());
        this.artist = in.readString();
        this.album = in.readString();
        this.year = in.readString();
    }

    /**
     * The item that stands for "no track": every text is null.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * A form of the uri for comparing two spellings of one address: trimmed, without a
     * #fragment, scheme and host in lower case, without the scheme's default port and without
     * trailing slashes. Compare the results with equalsIgnoreCase. A null uri gives "".
     */
    public static String normalizeUri(String uri) {
        if (uri == null) {
            return "";
        }
        String result = uri.trim();
        int fragmentStart = result.indexOf('#');
        if (fragmentStart >= 0) {
            result = result.substring(0, fragmentStart);
        }
        int schemeEnd = result.indexOf("://");
        // schemeEnd must be above 0, so a string that starts with "://" or has none skips this
        // part, as an asset name does.
        if (schemeEnd > 0) {
            String scheme = result.substring(0, schemeEnd).toLowerCase(Locale.US);
            String rest = result.substring(schemeEnd + 3);
            int pathStart = rest.indexOf('/');
            // The authority is everything up to the first "/", port included; in the example it is
            // "Example.COM:80" and the path is "/Path/".
            String authority = (pathStart >= 0) ? rest.substring(0, pathStart) : rest;
            String path = (pathStart >= 0) ? rest.substring(pathStart) : "";
            authority = authority.toLowerCase(Locale.US);
            if (("http".equals(scheme) && authority.endsWith(":80"))
                    || ("https".equals(scheme) && authority.endsWith(":443"))) {
                // Only a default port is cut: "example.com:80" becomes "example.com", while
                // "example.com:8080" is kept.
                authority = authority.substring(0, authority.lastIndexOf(':'));
            }
            result = scheme + "://" + authority + path;
        }
        while (result.endsWith("/") && !result.endsWith("://")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * True when both are the same track: the same instance, or two items whose uris match after
     * {@link #normalizeUri}, without regard to case.
     */
    public static boolean isSame(AudioItem first, AudioItem second) {
        // The same reference, two nulls included, counts as the same track.
        if (first == second) {
            return true;
        }
        // An item with a null uri never matches a different instance.
        return first != null && second != null && first.uri != null && second.uri != null
                && normalizeUri(first.uri).equalsIgnoreCase(normalizeUri(second.uri));
    }

    public boolean isAsset() {
        return this.type == Type.ASSET;
    }

    /**
     * True when the uri is a web address (http or https), so it can be shared.
     */
    public boolean hasLink() {
        // An asset never has a link, even if its name starts with http.
        if (isAsset() || this.uri == null) {
            return false;
        }
        String lowerUri = this.uri.trim().toLowerCase(Locale.US);
        return lowerUri.startsWith("http://") || lowerUri.startsWith("https://");
    }

    /**
     * True for a remote file with a web address; assets and live streams are not downloaded.
     */
    public boolean isDownloadable() {
        // Live streams and assets fail the type check; a remote file whose uri is not http or
        // https fails hasLink.
        return this.type == Type.REMOTE_FILE && hasLink();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AudioItem)) {
            return false;
        }
        AudioItem item = (AudioItem) other;
        // Unlike isSame, every field counts here, and uris must be spelled exactly alike.
        return this.type == item.type
                && ObjectUtils.equal(this.uri, item.uri)
                && ObjectUtils.equal(this.title, item.title)
                && ObjectUtils.equal(this.description, item.description)
                && ObjectUtils.equal(this.artist, item.artist)
                && ObjectUtils.equal(this.album, item.album)
                && ObjectUtils.equal(this.year, item.year);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal items get equal hashes.
        return java.util.Arrays.hashCode(new Object[] {
                this.uri, this.title, this.description, this.type, this.artist, this.album, this.year });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.uri);
        out.writeString(this.title);
        out.writeString(this.description);
        // The type travels as its constant name and is read back with valueOf.
        out.writeString(this.type.name());
        out.writeString(this.artist);
        out.writeString(this.album);
        out.writeString(this.year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
