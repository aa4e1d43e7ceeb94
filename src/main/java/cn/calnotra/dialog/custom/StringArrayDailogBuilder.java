/*
 * Shows a dialog that lists text rows from items, where each StringItem carries its own callback.
 * init, reached through the base setup, inflates dialog_custom_listview and installs the row click
 * handler. The constructors then attach an ArrayAdapter that reads items live. Tapping a row runs
 * that item's listener, if it has one, and then dismisses the dialog.
 */
package cn.calnotra.dialog.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;

import java.util.ArrayList;

public class StringArrayDailogBuilder extends NiftyDialogBuilder {

    protected static StringArrayDailogBuilder instance;

    protected ListView mListView;
    protected TextView messageText;
    /**
     * Rows map to entries by index, and both the adapter and the click handler read this list
     * directly.
     */
    protected ArrayList<StringItem> items = new ArrayList<StringItem>();
    protected ArrayAdapter mAdapter;

    public interface ItemListener {
        void onClick();
    }

    public static class StringItem {
        String text;
        ItemListener listener;

        public StringItem(String text, ItemListener listener) {
            super();
            this.text = text;
            this.listener = listener;
        }
    }

    /**
     * getItem returns null and getItemId returns 0, so rows are identified only by their position.
     */
    class ArrayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered. A recycled row keeps
                // its earlier state, so both its text and its divider are set again below.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_string_item, null);
            }
            TextView nameText = (TextView) convertView.findViewById(R.id.item_text_name);
            View line = convertView.findViewById(R.id.item_line);
            nameText.setText(items.get(position).text);
            // hide the divider under the last item
            if (position >= getCount() - 1) {
                line.setVisibility(View.GONE);
            } else {
                // Resetting to VISIBLE matters because a row that was last may be recycled into an
                // earlier position. With three items, getCount is 3, so positions 0 and 1 keep the
                // line and position 2 hides it.
                line.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Both constructors attach the adapter. withItems does not notify it.
     */
    public StringArrayDailogBuilder(Context context) {
        super(context, R.style.dialog_untran);

        mAdapter = new ArrayAdapter();
        // mListView is assigned in init, so it must already be set when this line runs; otherwise
        // setAdapter throws NullPointerException.
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    public StringArrayDailogBuilder(Context context, int theme) {
        super(context, theme);

        mAdapter = new ArrayAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Duplicates are accepted, and each one becomes its own row.
     */
    public StringArrayDailogBuilder withItems(StringItem item) {
        items.add(item);
        return this;
    }

    protected OnItemListener listener;

    public StringArrayDailogBuilder withItemListener(OnItemListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnItemListener {
        public void onItemClick(int position);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        setCustomView(R.layout.dialog_custom_listview);

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items directly, which holds because no header views are added
                // here. The item's listener runs before dismiss, and the dialog is dismissed even
                // when the item has no listener.
                StringItem item = items.get(position);
                if (item != null && item.listener != null) {
                    item.listener.onClick();
                }
                dismiss();
            }
        });
    }
}
