package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A {@link android.widget.BaseAdapter} implementation that presents items
 * stored as a list of groups as one flat list.
 */
public abstract class GroupedListAdapter<E extends GroupedListAdapter.Item> extends BaseAdapter
{
    protected Context mContext;

    protected LayoutInflater mInflater;

    /**
     * Items, grouped
     */
    protected ArrayList<ArrayList<E>> groups;

    /**
     * whether groups holding a single item are left out
     */
    private boolean hideSingleItemGroups;

    public GroupedListAdapter(Context context, ArrayList<ArrayList<E>> groups, boolean hideSingleItemGroups)
    {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = groups;
        this.hideSingleItemGroups = hideSingleItemGroups;
    }

    public final void setGroups(ArrayList<ArrayList<E>> groups, boolean hideSingleItemGroups)
    {
        this.groups = groups;
        this.hideSingleItemGroups = hideSingleItemGroups;

        notifyDataSetChanged();
    }

    /**
     * Returns position in adapter of given list item ({@code item}) in specified {@code groups}
     * set (if present), -1 otherwise.
     */
    private int indexOf(final ArrayList<ArrayList<E>> groups, final E item)
    {
        // Replaces the adapter's groups with the argument and notifies observers as a side effect.
        setGroups(groups, this.hideSingleItemGroups);

        final int groupCount = this.groups.size();

        int index = 0;

        for (int i = 0; i < groupCount; i++)
        {
            final ArrayList<E> group = this.groups.get(i);
            final int count = group.size();

            for (int j = 0; j < count; j++)
            {
                if (group.get(j).equals(item))
                {
                    // Position counts every item, including those in hidden single-item groups, so
                    // it can differ from getItemAt when hiding.
                    return index + j;
                }
            }

            index += count;
        }

        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCount()
    {
        return countRows(groups, hideSingleItemGroups);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean areAllItemsEnabled()
    {
        // When hiding, some rows act as headers and are reported disabled.
        return !hideSingleItemGroups;
    }

    @Override
    public final boolean isEnabled(final int position)
    {
        if (!hideSingleItemGroups)
        {
            return true;
        }

        // Returns false for the first row of each group of more than one item; those rows count as
        // headers.
        final int groupCount = groups.size();
        int index = 0;
        for (int i = 0; i < groupCount; i++)
        {
            final int subCount = groups.get(i).size();
            // Single-item groups add nothing to the index, matching getItemAt.
            if (subCount == 1)
            {
                continue;
            }

            if (position == index)
            {
                return false;
            }
            else
            {
                index += subCount;
            }
        }

        return true;
    }

    @Override
    public final Object getItem(final int position)
    {
        return getItemAt(groups, position, hideSingleItemGroups);
    }

    /**
     * Maps a flat position to the item in its group; past the end it gives null.
     */
    public static final <T extends Item> T getItemAt(
            final ArrayList<ArrayList<T>> groups, int position, final boolean hideSingleItemGroups)
    {
        T result = null;

        final int groupCount = groups.size();
        for (int i = 0; i < groupCount; i++)
        {
            final ArrayList<T> subList = groups.get(i);
            final int subCount = subList.size();
            if (hideSingleItemGroups && subCount == 1)
            {
                continue;
            }

            // Position is relative to the current group; it is reduced by each group skipped.
            if (position < subList.size())
            {
                result = subList.get(position);
                break;
            }
            else
            {
                position -= subList.size();
            }
        }

        return result;
    }

    private static <T extends Item> int countRows(final ArrayList<ArrayList<T>> groups,
                                                  final boolean hideSingleItemGroups)
    {
        int result = 0;
        final int groupCount = groups.size();

        for (int i = 0; i < groupCount; i++)
        {
            final int subCount = groups.get(i).size();
            if (hideSingleItemGroups && subCount == 1)
            {
                continue;
            }
            result += groups.get(i).size();
        }

        return result;
    }

    @Override
    public final long getItemId(final int position)
    {
        final Item data = getItemAt(groups, position, hideSingleItemGroups);
        // A position past the end gives id -1.
        return data != null ? data.id : -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final View result = (convertView == null) ? newView(position, parent) : convertView;
        // A reused view is bound again, so bindView must reset every field it sets.
        bindView(result, getItemAt(groups, position, hideSingleItemGroups));

        return result;
    }

    /**
     * Creates a new view for this list. See {@link #bindView(View, Item)}
     * for binding values to the newly created view.
     *
     * @param position position of the item to be displayed
     * @param parent the ViewGroup that is used for inflation
     * @return new instance of a view to be displayed
     */
    protected abstract View newView(int position, ViewGroup parent);

    /**
     * Method that binds model data to a view.
     *
     * @param view where model data will be bound to UI elements
     * @param datum model data
     */
    protected abstract void bindView(View view, E datum);

    /**
     * An item shown by this adapter.
     */
    public static class Item
    {
        public int type = -1;
        public String label;
        public String data;
        public Uri uri;
        public long id = 0;
        public int maxLines = 1;
        /**
         * sortKey is not written to or read from a Parcel, so it is lost in that round trip.
         */
        public long sortKey;
        public String mimeType;

        public Item() {}

        /**
         * Field order here must match readFromParcel exactly.
         */
        private void writeToParcel(final Parcel dest)
        {
            dest.writeInt(type);
            dest.writeString (label);
            dest.writeString (data);
            dest.writeParcelable(uri, 0);
            dest.writeLong(id);
            dest.writeInt(maxLines);
            dest.writeString (mimeType);
        }

        private void readFromParcel(final Parcel source)
        {
            type = source.readInt();
            label = source.readString();
            data = source.readString();
            uri = (Uri) source.readParcelable(null);
            id = source.readLong();
            maxLines = source.readInt();
            mimeType = source.readString();
        }
    }
}
