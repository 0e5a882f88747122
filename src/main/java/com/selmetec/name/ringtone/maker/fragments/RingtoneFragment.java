/*
 * Lists the audio files returned by a single MediaUtils query in a vertical RecyclerView, with an
 * empty-state text whose tap finishes the host activity. onCreate loads the list once per fragment
 * instance, and onCreateView inflates fragment_ringtone. onViewCreated sets the empty-state
 * visibility from the loaded list and binds the list to a SongsAdapter. View lookups go through
 * findCachedView, whose cache onDestroyView clears so that a recreated view hierarchy is searched
 * again.
 */
package com.selmetec.name.ringtone.maker.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.ViewIds;
import com.selmetec.name.ringtone.maker.Ringdroid.MediaUtils;
import com.selmetec.name.ringtone.maker.adapters.SongsAdapter;
import com.selmetec.name.ringtone.maker.model.SongInfo;

import java.util.ArrayList;
import java.util.HashMap;

public final class RingtoneFragment extends Fragment {
    /**
     * Final, so the adapter always sees the list object that onCreate fills.
     */
    private final ArrayList<SongInfo> ringtones = new ArrayList<>();
    /**
     * Boxed view id to View cache, created on first lookup and cleared with the view.
     */
    private HashMap viewCache;
    private SongsAdapter adapter;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreate has filled ringtones before this runs. The visibility is not updated later.
        if (ringtones.size() == 0) {
            TextView tv_no_ringtone = (TextView) this.findCachedView(ViewIds.tv_no_ringtone);
            tv_no_ringtone.setVisibility(View.VISIBLE);
        } else {
            TextView tv_no_ringtone = (TextView) this.findCachedView(ViewIds.tv_no_ringtone);
            tv_no_ringtone.setVisibility(View.GONE);
        }

        // The list is loaded only in onCreate, so an adapter built here for a recreated view
        // reuses the same entries.
        adapter = new SongsAdapter(getContext(), ringtones);
        RecyclerView rv_name_ringtone = (RecyclerView) findCachedView(ViewIds.rv_name_ringtone);
        rv_name_ringtone.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_name_ringtone = (RecyclerView) findCachedView(ViewIds.rv_name_ringtone);
        rv_name_ringtone.setAdapter(adapter);
        TextView tv_no_ringtone = (TextView) this.findCachedView(ViewIds.tv_no_ringtone);
        tv_no_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Unlike a tap that opens another screen, this one only finishes the host
                // activity.
                Activity activity = getActivity();
                activity.finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = "";
        // Clearing first leaves exactly the one query's results in the list.
        ringtones.clear();
        // Only the false variant of the query runs here, and its results are added as returned.
        ArrayList duplicate = MediaUtils.queryAudioFilesByPath(this.getContext(), false, path);
        ringtones.addAll(duplicate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ringtone, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views belonging to the destroyed hierarchy so they are not handed out after the
        // view is recreated.
        this.clearViewCache();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    // Finds a view by id in the fragment's root view and caches it.
    public View findCachedView(final int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        // A non-null cached view is returned at once; a miss or a cached null leads to a search.
        View findViewById = (View) this.viewCache.get(id);
        if (findViewById == null) {
            final View view = this.getView();
            // When there is no current view, null is returned and nothing is cached.
            if (view == null) {
                return null;
            }
            findViewById = view.findViewById(id);
            // A null result is stored too, and since it reads back as a miss, the next call
            // searches again.
            this.viewCache.put(id, findViewById);
        }
        return findViewById;
    }
}
