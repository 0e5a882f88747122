/*
 * Backs a ViewPager with fragments and titles added in pairs, and builds custom tab views that
 * show those titles. addFragment appends to two parallel lists, so index i in one matches index i
 * in the other, and the page count, titles and tab views all read by that index. A highlighted tab
 * differs from a plain one only by its yellow text.
 */
package com.selmetec.name.ringtone.maker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selmetec.name.ringtone.maker.R;

import java.util.ArrayList;

/**
 * Adapter for the navigation tabs
 */

public final class TabsAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final ArrayList<Fragment> fragments;
    private final ArrayList<String> titles;

    public TabsAdapter(FragmentManager fm, Context context) {
        super(fm);

        this.context = context;
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // The count equals the number of addFragment calls so far; an index past it throws in
        // getPageTitle, getItem and both tab builders.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return titles.get(i);
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        Object obj = fragments.get(i);
        return (Fragment) obj;
    }

    public final void addFragment(Fragment fragment, String str) {
        fragments.add(fragment);
        titles.add(str);
    }

    public final View createHighlightedTab(int i) {
        // Inflated with no parent, so the root's XML layout params are dropped and the receiving
        // tab layout sizes the view.
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_row_tab, null);
        View findViewById = inflate.findViewById(R.id.tabTextView);
        TextView textView = (TextView) findViewById;
        textView.setText(titles.get(i));
        textView.setTextColor(ContextCompat.getColor(context, R.color.yellow));
        return inflate;
    }

    public final View createTab(int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_row_tab, null);
        View findViewById = inflate.findViewById(R.id.tabTextView);
        ((TextView) findViewById).setText(titles.get(i));
        return inflate;
    }
}
