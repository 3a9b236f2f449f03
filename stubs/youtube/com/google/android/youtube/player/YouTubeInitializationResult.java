// Stand-in for the YouTube Android Player API, which no registry here serves: why a player could
// not start. The stand-in always starts, so it names no reason.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
