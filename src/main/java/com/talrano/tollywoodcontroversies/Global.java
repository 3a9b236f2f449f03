package com.talrano.tollywoodcontroversies;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * State shared by the pages: the server's base URL and the lists of entries that outlive them.
 */
public class Global {
    // The videos.php server, ending in "/"; the system property videos.url points it elsewhere.
    public static String url = System.getProperty("videos.url", "http://localhost:8080/");
    public static ArrayList<Model_songs> songs = new ArrayList<>();
    public static ArrayList<Model_songs> previous = new ArrayList<>();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
