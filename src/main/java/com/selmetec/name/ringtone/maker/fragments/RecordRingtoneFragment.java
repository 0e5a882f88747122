/*
 * Lists the audio files found in a "Ringtone Maker/Recorded Ringtone" directory in a vertical
 * RecyclerView, with a tappable empty-state text that opens ActivityRecordRingtone. onCreate
 * builds the directory path and loads the list once per fragment instance with two MediaUtils
 * queries. onCreateView inflates fragment_quote_ringtone, and onViewCreated sets the empty-state
 * visibility from the list and binds the list to a SongsAdapter. findCachedView caches view
 * lookups, and onDestroyView clears that cache so a recreated view is searched again.
 */
package com.selmetec.name.ringtone.maker.fragments;

import android.app.Activity;
import android.content.Intent;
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
import com.selmetec.name.ringtone.maker.views.ActivityRecordRingtone;

import java.util.ArrayList;
import java.util.HashMap;

public final class RecordRingtoneFragment extends Fragment {
    /**
     * Final list shared with the adapter; only onCreate changes its contents.
     */
    private final ArrayList<SongInfo> ringtones = new ArrayList<>();
    /**
     * Boxed view id to View cache, built lazily and emptied with the view.
     */
    private HashMap viewCache;
    private SongsAdapter adapter;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ringtones is filled in onCreate, which runs first. The visibility is set only once
        // here.
        if (ringtones.size() == 0) {
            TextView tv_no_ringtone = (TextView) this.findCachedView(ViewIds.tv_no_ringtone);
            tv_no_ringtone.setVisibility(View.VISIBLE);
        } else {
            TextView tv_no_ringtone = (TextView) this.findCachedView(ViewIds.tv_no_ringtone);
            tv_no_ringtone.setVisibility(View.GONE);
        }
        // The adapter is rebuilt on each view creation over a list that is not reloaded here.
        adapter = new SongsAdapter(getContext(), ringtones);
        // rv_quote_ringtone has to exist in fragment_quote_ringtone, the layout inflated in
        // onCreateView, or the lookup returns null.
        RecyclerView rv_quote_ringtone = (RecyclerView) findCachedView(ViewIds.rv_quote_ringtone);
        rv_quote_ringtone.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_quote_ringtone = (RecyclerView) findCachedView(ViewIds.rv_quote_ringtone);
        rv_quote_ringtone.setAdapter(adapter);
        TextView tv_no_ringtone = (TextView) this.findCachedView(ViewIds.tv_no_ringtone);
        tv_no_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // After ActivityRecordRingtone starts, the host activity is finished, so back does
                // not lead here.
                Intent intent = new Intent(getActivity(), ActivityRecordRingtone.class);
                startActivity(intent);
                Activity activity = getActivity();
                activity.finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query path is the string returned by storageUtils.a() with "/Ringtone Maker/Recorded
        // Ringtone" appended to it.
        d.d.a.a storageUtils = new d.d.a.a(getContext());
        String path = storageUtils.a() + "/Ringtone Maker/Recorded Ringtone";
        // Cleared first so the list holds only the two query results.
        ringtones.clear();
        // Same path queried with true and then false; the results are appended in that order
        // without any merging or filtering.
        ArrayList list = MediaUtils.queryAudioFilesByPath(this.getContext(), true, path);
        ringtones.addAll(list);
        list = MediaUtils.queryAudioFilesByPath(this.getContext(), false, path);
        ringtones.addAll(list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quote_ringtone, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, lookups after the view is recreated would return views from the destroyed
        // hierarchy.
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
        // Only a non-null cached view is returned directly; otherwise the tree is searched.
        View findViewById = (View) this.viewCache.get(id);
        if (findViewById == null) {
            final View view = this.getView();
            // With no current view, which happens before onCreateView or after onDestroyView, null
            // is returned and nothing is cached.
            if (view == null) {
                return null;
            }
            findViewById = view.findViewById(id);
            // A null result is cached as well, but a null lookup result triggers a new search on
            // the next call anyway.
            this.viewCache.put(id, findViewById);
        }
        return findViewById;
    }
}
