/*
 * Keeps a playlist's eleven header strings and its ordered tracks, and moves them in and out of
 * two helpers. PlaylistLoader writes one to an app-private file as a saved-at time, the header
 * strings in header() order, a track count and seven strings per track, and load reads them back
 * in the same order into a new Playlist. PlaylistExpander fills one from parallel resource arrays,
 * then build copies its header fields over. Both helpers keep a volatile state that another thread
 * can set to CANCELLED; their loops check it before each track, then drop or keep the partial
 * result.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist header (id, name and metadata) with its tracks. PlaylistLoader reads and writes one
 * from the app's private files; PlaylistExpander builds one from the four track arrays.
 */
final class Playlist
{
  String id;
  String name;
  String description;
  String author;
  String genre;
  String artwork;
  String title;
  String album;
  String category;
  String options;
  String extras;
  /**
   * Final and never replaced: load fills the list of a new Playlist, while expand appends to this
   * one.
   */
  final List<AudioItem> tracks = new ArrayList<>();

  Playlist(String id, String name)
  {
    this.id = id;
    this.name = name;
  }

  /**
   * This order is the file format; setHeader and load take index 0 to 10 in the same order, so a
   * new header field must be added here, in setHeader and in load's array size together, or saved
   * files read back shifted.
   */
  private String[] header()
  {
    return new String[] { id, name, description, author, genre, artwork, title, album, category, options, extras };
  }

  /**
   * Needs at least eleven entries; a shorter array throws ArrayIndexOutOfBoundsException.
   */
  private void setHeader(String[] h)
  {
    id = h[0]; name = h[1]; description = h[2]; author = h[3]; genre = h[4]; artwork = h[5];
    title = h[6]; album = h[7]; category = h[8]; options = h[9]; extras = h[10];
  }

  /**
   * A presence byte, then for non-null strings writeUTF's two-byte length and modified UTF-8: "ab"
   * takes five bytes, null takes one. A string over 65535 encoded bytes makes writeUTF throw
   * UTFDataFormatException.
   */
  private static void writeString(DataOutputStream out, String s) throws IOException
  {
    out.writeBoolean(s != null);
    if (s != null) {
      out.writeUTF(s);
    }
  }

  /**
   * Mirrors writeString, so null and empty strings each come back as themselves.
   */
  private static String readString(DataInputStream in) throws IOException
  {
    return in.readBoolean() ? in.readUTF() : null;
  }

  /**
   * Reads and writes a saved playlist: the time it was saved, the header, then the tracks.
   */
  static final class PlaylistLoader
  {
    enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

    volatile LoaderState state = LoaderState.PENDING;
    /**
     * Set by save to the time it writes, and by load to the file's saved time, only once a load
     * ends uncancelled.
     */
    long timestamp;
    private Playlist playlist;

    PlaylistLoader()
    {
    }

    PlaylistLoader(Playlist playlist)
    {
      this.playlist = playlist;
    }

    /**
     * Reads the file saved under fileName; FileNotFoundException when there is none.
     */
    void load(Context context, String fileName) throws IOException
    {
      state = LoaderState.RUNNING;
      try (DataInputStream in = new DataInputStream(context.openFileInput(fileName)))
      {
        long savedAt = in.readLong();
        String[] h = new String[11];
        for (int i = 0; i < h.length; i++) {
          h[i] = readString(in);
        }
        // Reading into a new Playlist leaves the field alone until the whole file is read, so a
        // failed or cancelled load keeps the last complete playlist.
        Playlist p = new Playlist(null, null);
        p.setHeader(h);
        // A count of zero or less gives no tracks; a cancel between tracks ends the loop and the
        // partial playlist is dropped below.
        for (int n = in.readInt(); n > 0 && !isCancelled(); n--)
        {
          // Fields are read in exactly the order save writes them.
          AudioItem item = new AudioItem();
          item.id = readString(in);
          item.title = readString(in);
          item.description = readString(in);
          item.url = readString(in);
          item.path = readString(in);
          item.fileName = readString(in);
          item.trackType = readString(in);
          p.tracks.add(item);
        }
        if (!isCancelled())
        {
          timestamp = savedAt;
          playlist = p;
          state = LoaderState.DONE;
        }
      }
      catch (IOException e)
      {
        // A cancel takes precedence over a failure, but the exception is rethrown either way; a
        // missing file arrives here as FileNotFoundException.
        if (!isCancelled()) {
          state = LoaderState.FAILED;
        }
        throw e;
      }
    }

    /**
     * Returns the playlist given to the constructor or kept by the last completed load.
     */
    Playlist readPlaylist(Context context) throws IOException
    {
      if (playlist == null) {
        throw new IOException("no playlist loaded");
      }
      return playlist;
    }

    /**
     * Needs a playlist, from the constructor or a completed load; MODE_PRIVATE replaces any
     * earlier file of that name.
     */
    void save(Context context, String fileName) throws IOException
    {
      state = LoaderState.RUNNING;
      try (DataOutputStream out = new DataOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE)))
      {
        timestamp = System.currentTimeMillis();
        out.writeLong(timestamp);
        for (String s : playlist.header()) {
          writeString(out, s);
        }
        out.writeInt(playlist.tracks.size());
        for (AudioItem item : playlist.tracks)
        {
          writeString(out, item.id);
          writeString(out, item.title);
          writeString(out, item.description);
          writeString(out, item.url);
          writeString(out, item.path);
          writeString(out, item.fileName);
          writeString(out, item.trackType);
        }
        state = LoaderState.DONE;
      }
      catch (IOException e)
      {
        state = LoaderState.FAILED;
        throw e;
      }
    }

    boolean isCancelled() { return state == LoaderState.CANCELLED; }
    boolean hasFailed() { return state == LoaderState.FAILED; }
    boolean isRunning() { return state == LoaderState.RUNNING; }
    boolean isPending() { return state == LoaderState.PENDING; }
  }

  /**
   * Builds a playlist with the given header and the tracks of the four arrays: files, titles,
   * descriptions and track types, one entry per track.
   */
  static final class PlaylistExpander
  {
    /**
     * Copied onto the playlist only when build runs, so these can be set before or after expand.
     */
    String description;
    String author;
    String genre;
    String artwork;
    String title;
    String album;
    String category;
    String options;
    String extras;
    private final Playlist playlist;
    /**
     * Reuses the loader's states; nothing here sets FAILED.
     */
    private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

    PlaylistExpander(String id, String name)
    {
      playlist = new Playlist(id, name);
    }

    /**
     * Entry i of each array becomes track i; files sets the count and shorter arrays fall back.
     * For id "p", files {"a/b.wav", "c.wav"} and titles {"B"} give track "p/0" titled "B" with
     * fileName "b.wav", and track "p/1" titled "c.wav", since lastIndexOf returns -1 and the name
     * starts at 0, with description "" and no track type. A second call appends again, repeating
     * the ids.
     */
    PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes)
    {
      state = PlaylistLoader.LoaderState.RUNNING;
      for (int i = 0; i < files.length && !isCancelled(); i++)
      {
        AudioItem item = new AudioItem();
        item.id = playlist.id + "/" + i;
        item.url = files[i];
        item.fileName = files[i].substring(files[i].lastIndexOf('/') + 1);
        item.title = i < titles.length ? titles[i] : item.fileName;
        item.description = i < descriptions.length ? descriptions[i] : "";
        item.trackType = i < trackTypes.length ? trackTypes[i] : null;
        playlist.tracks.add(item);
      }
      return this;
    }

    /**
     * Always returns the same Playlist; a build after a cancel still returns it with the tracks
     * added before the cancel, and leaves the state CANCELLED.
     */
    Playlist build()
    {
      playlist.description = description;
      playlist.author = author;
      playlist.genre = genre;
      playlist.artwork = artwork;
      playlist.title = title;
      playlist.album = album;
      playlist.category = category;
      playlist.options = options;
      playlist.extras = extras;
      if (!isCancelled()) {
        state = PlaylistLoader.LoaderState.DONE;
      }
      return playlist;
    }

    void cancel() { state = PlaylistLoader.LoaderState.CANCELLED; }
    boolean isCancelled() { return state == PlaylistLoader.LoaderState.CANCELLED; }
    boolean isRunning() { return state == PlaylistLoader.LoaderState.RUNNING; }
    boolean isPending() { return state == PlaylistLoader.LoaderState.PENDING; }
  }
}
