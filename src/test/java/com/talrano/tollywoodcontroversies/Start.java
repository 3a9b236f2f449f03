package com.talrano.tollywoodcontroversies;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): opens the launcher under Robolectric, its host here, against stubs/server
 * and prints what each page shows. Not part of the test run: its name matches no test pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Process server = AppTest.startServer();
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            AppTest.waitFor(() -> !Global.songs.isEmpty() && !Global.previous.isEmpty());
            ViewPager pager = activity.findViewById(R.id.pager);
            System.out.println("Server: " + Global.url);
            for (int position = 0; position < pager.getAdapter().getCount(); position++) {
                System.out.println("== " + pager.getAdapter().getPageTitle(position) + " ==");
                Fragment page = activity.getSupportFragmentManager().getFragments().get(position);
                ListView list = page.getView().findViewById(R.id.recycler);
                for (int row = 0; row < list.getCount(); row++) {
                    View view = list.getAdapter().getView(row, null, list);
                    TextView text = view.findViewById(row < list.getCount() - list.getFooterViewsCount() ? R.id.name : R.id.load);
                    System.out.println("  " + text.getText());
                }
            }
        } finally {
            server.destroy();
        }
    }
}
