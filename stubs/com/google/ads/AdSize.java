/*
 * Stand-in for Google's AdMob SDK (com.google.ads): no ad server is reached from here.
 */
package com.google.ads;

public enum AdSize {
	BANNER, IAB_BANNER, IAB_LEADERBOARD
}
