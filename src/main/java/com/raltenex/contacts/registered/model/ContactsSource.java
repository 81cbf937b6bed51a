/*
 * Describes a contact account source as a set of data kinds. Each kind is keyed by MIME type and
 * carries its actions, input fields, default values and inflaters that turn values or cursor rows
 * into display text. Subclasses fill kinds in load, which ensureLoaded calls only when the cached
 * level is below the level asked for; cacheLevel records how far loading has gone. Kinds live both
 * in a list sortable by ContactSourceComparator and in a MIME lookup map.
 */
package com.raltenex.contacts.registered.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.android.collect.Lists;
import com.google.android.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import unnamed.ContactSourceComparator;

public abstract class ContactsSource {
    /**
     * Actions compare equal and hash by type alone, so label, label resource and primary flag are
     * ignored in sets and maps.
     */
    public static final class Action {
        private boolean primary;
        private String label;
        private int labelRes;
        private int type;
        private int position;
        public Action(int type, int labelRes) {
            this.type = type;
            this.labelRes = labelRes;
            // Position starts at -1 until setPosition assigns one.
            this.position = -1;
        }
        public final Action setPrimary(boolean primary) {
            this.primary = primary;
            return this; }
        private Action setPosition(int position) {
            this.position = position;
            return this; }
        public final Action setLabel(String label) {
            this.label = label;
            return this; }

        @Override
        public final boolean equals(Object object) {
            if (object instanceof Action) { return ((Action) object).type == type; }
            return false;
        }
        @Override
        public final int hashCode() {
            return type;
        }
    }
    public static final class DataKind {
        public String mimeType;
        private boolean editable;
        private int kindId;
        public int iconRes;
        public String iconPackage;
        private boolean hidden = false;
        public int order;
        private int sortIndex;
        public boolean primary;
        public int titleRes;
        public StringInflater viewInflater;
        private StringInflater editInflater;
        public StringInflater summaryInflater;

        public DataKind() {}

        public DataKind(String mimeType, int kindId, int iconRes, int order, boolean editable) {
            this.mimeType = mimeType;
            this.kindId = kindId;
            this.iconRes = iconRes;
            this.order = order;
            this.editable = editable;
            // sortIndex starts at -1 here; the no-argument constructor leaves it and the other
            // unset fields at Java defaults.
            this.sortIndex = -1;
        }

        public String summary;
        public List<Action> actions;
        public List<InputSpec> fields;
        public ContentValues defaults;
    }

    public interface StringInflater {
        CharSequence inflateFromValues(Context context, ContentValues values);
        CharSequence inflateFromCursor(Context context, Cursor cursor);
    }

    public static final class InputSpec {
        private String hint;
        private int inputType;
        private boolean singleLine;
        private int kindId;
        private int minLines;

        public InputSpec(String hint, int kindId, int inputType) {
            // Delegates hint and kindId to the private constructor, then sets the input type;
            // singleLine and minLines keep their defaults.
            this(hint, kindId);
            this.inputType = inputType;
        }

        private InputSpec(String hint, int kindId) {
            this.hint = hint;
            this.kindId = kindId;
        }

        public final InputSpec setSingleLine(boolean singleLine) {
            this.singleLine = singleLine;
            return this;
        }
    }
    private static int STATE_NONE = 0;
    private static int STATE_LOADING = 1;
    private static int STATE_READY = 2;
    private static int STATE_FAILED = 3;

    private static Comparator<DataKind> KIND_ORDER = new ContactSourceComparator();
    private ArrayList<DataKind> kinds = Lists.newArrayList();
    private HashMap<String, DataKind> kindsByMime = Maps.newHashMap();

    public String accountType = null;
    public boolean readOnly;

    private String iconPackage;

    private int cacheLevel = 0;

    public final synchronized boolean hasLevel(int level) {
        // A level counts as reached once cacheLevel is at or above it; a fresh source with
        // cacheLevel 0 satisfies only levels of 0 or less.
        return this.cacheLevel >= level;
    }

    public final void setLevel(int level) {
        cacheLevel = level;
    }

    public final synchronized void ensureLoaded(Context context, int level) {
        // Runs load under this object's lock. ensureLoaded does not raise cacheLevel, so unless
        // load calls setLevel, every later call loads again.
        if (!hasLevel(level)) { load(context, level); }
    }

    private synchronized void invalidateCache() {
        // Clears both collections together so the list and the MIME map stay in step, and resets
        // the level so the next ensureLoaded above 0 reloads.
        kinds.clear(); kindsByMime.clear(); setLevel(0);
    }

    private ArrayList<DataKind> getSortedKinds() {
        // Sorts the live list in place and returns it, so callers see and can change the source's
        // own list.
        Collections.sort(kinds, KIND_ORDER);
        return kinds; }
    public final DataKind getKindByMime(String mimeType) {
        return kindsByMime.get(mimeType); }
    public final DataKind addKind(DataKind kind) {
        kind.iconPackage = iconPackage;
        // A second kind with the same MIME type replaces the first in the map, while both stay in
        // the list.
        kinds.add(kind); kindsByMime.put(kind.mimeType, kind); return kind; }
    protected abstract void load(Context context, int level);
}
