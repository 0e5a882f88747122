/*
 * Shows the audio files found under the "/Ringtone Maker/Quote Ringtone" path in a vertical
 * RecyclerView, with a tappable empty-state text that opens ActivityCreateFromQuotes. onCreate
 * fills the list once per fragment instance with two MediaUtils queries, and onCreateView inflates
 * fragment_quote_ringtone. onViewCreated chooses the empty-state visibility from the loaded list
 * and binds that list to a SongsAdapter. View lookups go through findCachedView, whose cache is
 * emptied in onDestroyView so a new view hierarchy is not answered with stale views.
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
import com.selmetec.name.ringtone.maker.views.ActivityCreateFromQuotes;

import java.util.ArrayList;
import java.util.HashMap;

public final class QuoteRingtoneFragment extends Fragment {
    /**
     * Final, so the adapter and onCreate always work on the same list object.
     */
    private final ArrayList<SongInfo> ringtones = new ArrayList<>();
    /**
     * Maps boxed view ids to found views; created lazily and cleared when the view is destroyed.
     */
    private HashMap viewCache;
    private SongsAdapter adapter;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreate runs before this and has already filled ringtones. Nothing else updates the
        // visibility.
        if (ringtones.size() == 0) {
            TextView tv_no_ringtone = (TextView) this.findCachedView(ViewIds.tv_no_ringtone);
            tv_no_ringtone.setVisibility(View.VISIBLE);
        } else {
            TextView tv_no_ringtone = (TextView) this.findCachedView(ViewIds.tv_no_ringtone);
            tv_no_ringtone.setVisibility(View.GONE);
        }
        // The list is reloaded only in onCreate, so an adapter built here for a recreated view
        // still shows the entries loaded for this fragment instance.
        adapter = new SongsAdapter(getContext(), ringtones);
        RecyclerView rv_quote_ringtone = (RecyclerView) findCachedView(ViewIds.rv_quote_ringtone);
        rv_quote_ringtone.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_quote_ringtone = (RecyclerView) findCachedView(ViewIds.rv_quote_ringtone);
        rv_quote_ringtone.setAdapter(adapter);
        TextView tv_no_ringtone = (TextView) this.findCachedView(ViewIds.tv_no_ringtone);
        // The tap opens ActivityCreateFromQuotes and then finishes the host activity, taking it
        // off the back stack.
        tv_no_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(getActivity(), ActivityCreateFromQuotes.class);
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
        String path = "/Ringtone Maker/Quote Ringtone";
        // Emptying first means the list holds only what the two queries return.
        ringtones.clear();
        // Results of the true query come first, then those of the false query; both are added as
        // returned, with no merging or filtering.
        ArrayList duplicate = MediaUtils.queryAudioFilesByPath(this.getContext(), true, path);
        ringtones.addAll(duplicate);
        duplicate = MediaUtils.queryAudioFilesByPath(this.getContext(), false, path);
        ringtones.addAll(duplicate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quote_ringtone, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the view hierarchy being destroyed; keeping them would make later
        // lookups return those old views.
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
        // Only a non-null cached entry is returned directly; a cached null leads to another
        // search.
        View findViewById = (View) this.viewCache.get(id);
        if (findViewById == null) {
            final View view = this.getView();
            // getView() is null outside the span from onCreateView to onDestroyView, and in that
            // case null is returned and nothing is stored.
            if (view == null) {
                return null;
            }
            findViewById = view.findViewById(id);
            // Even a null from findViewById is put in the map, which has no effect on later calls
            // since a null hit is searched again.
            this.viewCache.put(id, findViewById);
        }
        return findViewById;
    }
}
