/*
 * Keeps one process-wide list of ContactInfo items, reached through the Companion singleton, so
 * every caller reads and changes the same list. setReturnResult accepts a flag and has no effect.
 */
package com.selmetec.name.ringtone.maker.helpers;

import com.selmetec.name.ringtone.maker.model.ContactInfo;

import java.util.ArrayList;

public final class ItemHolder {
    public static final Companion Companion = new Companion();
    private static final ArrayList<ContactInfo> items = new ArrayList<>();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the live static list itself, so a change made by one caller is seen by all
         * others.
         */
        public final ArrayList<ContactInfo> getItems() {
            return items;
        }

        public final void setReturnResult(boolean returnResult) {
            // Nothing is stored.
        }
    }
}
