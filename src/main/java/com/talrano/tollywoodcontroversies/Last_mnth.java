/*
 * Shows a paged list of video entries fetched from the server and opens the tapped one in the
 * video player. checkinternet picks one of three outcomes: the offline panel, the already-loaded
 * list, or a first fetch. loaddata asks for page next and appends the parsed entries to the shared
 * Global.previous list, which the adapter reads directly. The scroll listener raises next and
 * calls loaddata once the bottom row is reached, and the loading flag stops it from starting a
 * second fetch while one is pending. Footer views (spinner, offline notice, end marker) are
 * swapped at the bottom of the list to show the fetch state.
 */
package com.talrano.tollywoodcontroversies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Last_mnth extends Fragment {
    /**
     * Sent as the name query parameter on every request; set in checkinternet before the first
     * loaddata call.
     */
    String month_name;
    LinearLayout progress_linear, linear_data, no_internet;
    ProgressBar progress;
    LinearLayoutManager linearLayoutManager;
    Button retry;
    /**
     * Adapter count minus one after the latest page was added; used only to decide whether the
     * spinner footer can go.
     */
    int total1;
    ListView recycler;
    NewAdapter adapter;
    /**
     * rowView is the loading spinner footer, no_net the offline footer and end the no-more-data
     * footer; each is inflated once and then added or removed as the fetch state changes.
     */
    View rowView, no_net, end;
    ImageView img_net;
    ProgressBar progressBar;
    TextView load1, load2,load3;
    /**
     * Static so VedioPlayer can read the tapped entry's url after startActivity, when it is
     * started with the "last" extra.
     */
    static String path;
    RequestQueue requestQueue;
    /**
     * True from the start of loaddata until a response arrives; the error path leaves it true
     * while its delayed retry is pending.
     */
    boolean loading;
    public Last_mnth() {
        // Required empty public constructor
    }

    /**
     * Static page counter, so it is shared by all instances and keeps its value when the
     * fragment's view is rebuilt; the scroll listener raises it by one before each further fetch.
     */
    static int next = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_last_mnth, container, false);
        progress_linear = view.findViewById(R.id.progress_linear);
        linear_data = view.findViewById(R.id.linear_data);
        progress = view.findViewById(R.id.progress);
        no_internet = view.findViewById(R.id.no_internet);
        retry = view.findViewById(R.id.btn_retry);

        adapter = new NewAdapter();
        recycler = view.findViewById(R.id.recycler);
        recycler.setAdapter(adapter);
        // Footer views are inflated with no parent so that ListView can attach them later through
        // addFooterView.
        rowView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progressbar, null, false);
        progressBar = rowView.findViewById(R.id.progressBar1);
        load1 = rowView.findViewById(R.id.load);

        no_net = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.no_internet_layout, null, false);
        img_net = no_net.findViewById(R.id.img_net);
        load2 = no_net.findViewById(R.id.load);
        end = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.end, null, false);
        load3 = end.findViewById(R.id.load);
        // Runs before the listeners are set, so the first fetch can already be under way when this
        // method returns.
        checkinternet();
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkinternet();
            }
        });


        recycler.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer rows come after the data rows, so any position at or past the list size
                // is a spinner, offline or end footer, and it has no entry to play.
                if (position >= Global.previous.size()) {
                    return; // a footer row
                }
                path=Global.previous.get(position).getUrl();
                Intent i = new Intent(getActivity(), VedioPlayer.class);
                Bundle b = new Bundle();
                b.putString("from", "last");
                i.putExtras(b);
                startActivity(i);
            }
        });
        recycler.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A threshold of 1 fires only when the very last row, footers included, is
                // visible: with 10 entries plus a spinner footer, getCount is 11 and the check
                // needs a last visible position of at least 10.
                int threshold = 1;
                int count = recycler.getCount();
                // Acting only when scrolling stops, and only when no fetch is pending, means each
                // fling asks for at most one new page.
                if (scrollState == SCROLL_STATE_IDLE && !loading) {
                    if (recycler.getLastVisiblePosition() >= count
                            - threshold) {
                        // Both footers are cleared first, so that exactly one of the spinner or
                        // the offline notice is left at the bottom afterwards.
                        recycler.removeFooterView(rowView);
                        recycler.removeFooterView(end);
                        if (Global.isNetworkAvailable(getActivity())) {
                            recycler.addFooterView(rowView);
                            recycler.removeFooterView(no_net);
                            // next is raised before loaddata because the request url is built from
                            // it; the error retry reuses that value, so a failed page is asked for
                            // again rather than skipped.
                            next++;
                            loaddata();
                        } else {
                            recycler.removeFooterView(rowView);
                            recycler.addFooterView(no_net);

                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        return view;

    }

    /**
     * Called once from onCreateView and again from the retry button, and it fetches only while
     * Global.previous is still empty.
     */
    public void checkinternet() {
        if (Global.isNetworkAvailable(getActivity())) {
            progress_linear.setVisibility(View.VISIBLE);
            no_internet.setVisibility(View.GONE);
            month_name = "km";
            // Entries already in the shared list, for example when the view is rebuilt, are shown
            // at once and no request is sent.
            if (Global.previous.size() > 0) {
                progress_linear.setVisibility(View.GONE);
                no_internet.setVisibility(View.GONE);
            } else {
                // The spinner footer goes on before the first fetch, and the response handler
                // takes it away again when the page is short or when no more data is left.
                recycler.addFooterView(rowView);
                loaddata();
            }
        } else {
            no_internet.setVisibility(View.VISIBLE);
            progress_linear.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the page url from month_name and next, shares one lazily created Volley queue, and
     * hands the response to the listener below on the main thread.
     */
    public void loaddata() {
        loading = true;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Global.url+"videos.php?name=" + month_name + "&next_records=" + next,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading = false;
                        // Spaces, newlines and tabs are stripped and the case is lowered on both
                        // sides, so a reply such as " No urls\nare available " still equals the
                        // sentinel "nourlsareavailable".
                        String response_trim = response.replace(" ", "").replace("\n", "").replace("\t", "").toLowerCase();
                        String respone_no_record = "No urls are available";
                        respone_no_record = respone_no_record.replace(" ", "").replace("\n", "").replace("\t", "").toLowerCase();
                        // The server's no-data reply ends paging: the spinner footer is swapped
                        // for the end footer and nothing is added to the list.
                        if (response_trim.equals(respone_no_record)) {
                            progress_linear.setVisibility(View.GONE);
                            recycler.removeFooterView(rowView);
                            recycler.addFooterView(end);
                        } else {
                            JSONArray jsonArray = null;
                            JSONObject jsonObject = null;
                            try {
                                // A reply that is neither the sentinel nor a JSON object is logged
                                // and dropped, and the list and its footers are left as they were.
                                jsonObject = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }


                            try {
                                // Each element must hold the images, song_name and url strings; if
                                // one is missing, getString throws, and the entries before it in
                                // this page have already been added.
                                jsonArray = jsonObject.getJSONArray("rgv_controversies");

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject js = jsonArray.getJSONObject(j);
                                    String images = js.getString("images");
                                    String song_name = js.getString("song_name");
                                    String url = js.getString("url");

                                    Model_songs modelSongs = new Model_songs();
                                    modelSongs.setSong_name(song_name);
                                    modelSongs.setImages(images);
                                    modelSongs.setUrl(url);
                                    // Entries go into the shared static list that the adapter
                                    // counts and indexes, so adding here is what makes them
                                    // appear.
                                    Global.previous.add(modelSongs);
                                }
                                progress_linear.setVisibility(View.GONE);
                                // setAdapter resets the list to its top, so the scroll state is
                                // saved before it and restored after it to keep the user's place.
                                Parcelable state = recycler.onSaveInstanceState();
                                recycler.setAdapter(adapter);
                                // Once footers exist, ListView wraps the adapter, so this count
                                // includes footer rows: with 3 entries plus the spinner footer, 4
                                // - 1 = 3.
                                total1 = recycler.getAdapter().getCount() - 1;
                                recycler.onRestoreInstanceState(state);
                                // With 4 or fewer, the list is unlikely to be scrolled far enough
                                // to fire the scroll listener, so the spinner footer is dropped
                                // instead of being left spinning.
                                if (total1 <= 4) {
                                    recycler.removeFooterView(rowView);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error asks for the same page again after a pause.
                recycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loaddata();
                    }
                }, 3000);

            }
        });

        // One queue per fragment instance is reused for every page and is stopped in onDestroy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so queued requests are no longer processed
            // after the fragment is destroyed.
            requestQueue.stop();
        }
    }

    public class ViewHolder {
        TextView name;
        ImageView image1;

    }

    /**
     * Reads straight from Global.previous with no copy of its own, so its count grows as loaddata
     * appends; setAdapter is called again after each page to refresh the list.
     */
    public class NewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Global.previous.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the entry; callers index Global.previous
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row and holder are built on every call; convertView is not read.
            View view = inflater.inflate(R.layout.custom_songs, parent, false);
            view.setTag(viewHolder);
            viewHolder.image1 = view.findViewById(R.id.image1);
            viewHolder.name = view.findViewById(R.id.name);
            // The images field holds a path that is appended to the server base url, and Glide
            // fetches that image into the row.
            Glide.with(getActivity())
                    .load(Global.url+Global.previous.get(position).getImages())
                    .into(viewHolder.image1);

            viewHolder.name.setText(Global.previous.get(position).getSong_name());
            return view;
        }


    }
}
