/*
 * Lists the audio files found under the "/Ringtone Maker/Name Ringtone" path in a vertical
 * RecyclerView, with a tappable empty-state text that leads to ActivityPrefix. onCreate loads the
 * list once per fragment instance through MediaUtils, and onCreateView inflates the layout.
 * onViewCreated then reads the loaded list to set the empty-state visibility and hands it to a
 * SongsAdapter. Views are looked up through findCachedView, whose cache onDestroyView empties so
 * that a recreated view hierarchy is searched afresh.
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
import com.selmetec.name.ringtone.maker.views.ActivityPrefix;

import java.util.ArrayList;
import java.util.HashMap;

public final class NameRingtoneFragment extends Fragment {
    /**
     * Final, so the list object handed to the adapter never changes; onCreate refills it in place
     * instead of replacing it.
     */
    private final ArrayList<SongInfo> ringtones = new ArrayList<>();
    /**
     * Raw map from boxed view id to the View found for it, created on first use in findCachedView
     * and emptied in onDestroyView.
     */
    private HashMap viewCache;
    private SongsAdapter adapter;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreate has already filled ringtones, so this check sees the loaded list. The visibility
        // is set only here.
        if (ringtones.size() == 0) {
            TextView tv_no_ringtone = (TextView) this.findCachedView(ViewIds.tv_no_ringtone);
            tv_no_ringtone.setVisibility(View.VISIBLE);
        } else {
            TextView tv_no_ringtone = (TextView) this.findCachedView(ViewIds.tv_no_ringtone);
            tv_no_ringtone.setVisibility(View.GONE);
        }
        // A new adapter is built each time the view is created, but the list it wraps is loaded
        // only in onCreate, so a recreated view shows the same entries.
        adapter = new SongsAdapter(getContext(), ringtones);
        RecyclerView rv_name_ringtone = (RecyclerView) findCachedView(ViewIds.rv_name_ringtone);
        rv_name_ringtone.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_name_ringtone = (RecyclerView) findCachedView(ViewIds.rv_name_ringtone);
        rv_name_ringtone.setAdapter(adapter);
        TextView tv_no_ringtone = (TextView) this.findCachedView(ViewIds.tv_no_ringtone);
        // Starting ActivityPrefix and then finishing the host activity means pressing back from
        // ActivityPrefix does not return here.
        tv_no_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(getActivity(), ActivityPrefix.class);
                startActivity(intent);
                Activity activity = getActivity();
                activity.finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext();
        String path = "/Ringtone Maker/Name Ringtone";
        // Clearing first keeps the list equal to exactly the two query results below.
        ringtones.clear();
        // The same path is queried twice, first with true and then with false; results are
        // appended in that order and nothing is merged or removed between them.
        ArrayList duplicate = MediaUtils.queryAudioFilesByPath(this.getContext(), true, path);
        ringtones.addAll(duplicate);
        duplicate = MediaUtils.queryAudioFilesByPath(this.getContext(), false, path);
        ringtones.addAll(duplicate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_name_ringtone, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so without this findCachedView would keep returning
        // views from the destroyed hierarchy after a new one is created.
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
        // A cached hit is returned without searching the view tree; a miss, including a cached
        // null, falls through to a fresh search.
        View findViewById = (View) this.viewCache.get(id);
        if (findViewById == null) {
            final View view = this.getView();
            // Before onCreateView has produced a view, or after it is destroyed, getView() is null
            // and nothing is cached.
            if (view == null) {
                return null;
            }
            findViewById = view.findViewById(id);
            // A null result is stored too, but because get() yields null for it, the next call
            // searches again.
            this.viewCache.put(id, findViewById);
        }
        return findViewById;
    }
}
