/*
 * A mutable record of package-private fields that code in this package reads and writes directly;
 * AudioplayerActivity sets path once a fetch completes.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * One track of a playlist. url is the track's file on the bird-sound server (relative to it, or
 * absolute); path is the local file once the track is in the audio cache.
 */
final class AudioItem
{
  String id;
  String title;
  String description;
  String url;
  String path;
  String fileName;
  String trackType;
}
