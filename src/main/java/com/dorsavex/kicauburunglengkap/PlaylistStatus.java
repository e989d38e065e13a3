/*
 * Names each stage of loading, expanding and saving a playlist, together with its error and
 * cancelled outcomes.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * A playlist manager's status, kept in its shared preferences and sent with its broadcasts.
 */
enum PlaylistStatus
{
  UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING, EXPANDING, EXPANDED,
  ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
