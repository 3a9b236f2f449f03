/*
 * Plays the video entry tapped in one of the two list fragments with the YouTube player view. The
 * "from" extra picks which fragment's static path field to read, and that value is cued once the
 * player has initialized.
 */
package com.talrano.tollywoodcontroversies;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class VedioPlayer extends YouTubeBaseActivity {
    YouTubePlayerView youTubeView;
    /**
     * path holds the value passed to cueVideo; from is the "this" or "last" tag from the intent
     * extras.
     */
    String path,from;

    /**
     * Key passed to YouTubePlayerView.initialize.
     */
    String DEVELOPER_KEY="YOUR_YOUTUBE_API_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio_player);
        Intent i=getIntent();
        Bundle b=i.getExtras();
        from=b.getString("from");
        youTubeView = findViewById(R.id.youtube_view);
        // Any tag other than "this" or "last" leaves path null.
        if (from.equals("this")){
            path=This_mnth.path;
        }else if (from.equals("last")){
            path=Last_mnth.path;
        }

        youTubeView.initialize(DEVELOPER_KEY,new YouTubePlayer.OnInitializedListener() {

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                YouTubePlayer youTubePlayer, boolean b) {

                // do any work here to cue video, play video, etc.
                youTubePlayer.cueVideo(path);

            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                YouTubeInitializationResult youTubeInitializationResult) {
                // Player initialization failed, so the user only sees a short toast and the
                // activity stays open.
                Toast.makeText(VedioPlayer.this, "Please Try Again Later", Toast.LENGTH_SHORT).show();

            }

        });

    }
}
