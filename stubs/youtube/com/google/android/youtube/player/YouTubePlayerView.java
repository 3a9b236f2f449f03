// Stand-in for the YouTube Android Player API, which no registry here serves: a view that plays
// nothing. initialize hands the listener a player at once; the player keeps the cued video id as
// the view's text. The key is taken as given and not judged.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void cueVideo(String id) {
                setText(id);
            }
        }, false);
    }
}
