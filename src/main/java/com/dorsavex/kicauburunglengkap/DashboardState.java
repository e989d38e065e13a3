/*
 * Static fields shared by every DashboardActivity; they last only as long as the process does.
 */
package com.dorsavex.kicauburunglengkap;

/**
 * The dashboard's scroll position, kept across dashboard instances (CLEAR_TOP recreates the
 * dashboard). A tap on a tile resets it.
 */
public class DashboardState {
	public static boolean pendingRestore;
	public static int scrollPosition;
}
