/* Stand-in for the support library's RecyclerView (not the real library): a ListView that binds
 * only the rows it shows, through the RecyclerView-style Adapter and ViewHolder. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class RecyclerView extends ListView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The position this holder was last bound to. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter {
        final BaseAdapter rows = new BaseAdapter() {
            @Override
            public int getCount() {
                return getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return Adapter.this.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The view type passed is always 0, since getItemViewType is never asked, unlike
                // the real list, which creates holders per type.
                ViewHolder holder = convertView == null ? onCreateViewHolder(parent, 0) : (ViewHolder) convertView.getTag();
                holder.itemView.setTag(holder);
                holder.position = position;
                onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };

        public abstract int getItemCount();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public long getItemId(int position) {
            return position;
        }

        public final void notifyDataSetChanged() {
            rows.notifyDataSetChanged();
        }
    }

    public static final int SCROLL_STATE_DRAGGING = 1;

    public abstract static class OnScrollListener {
        /** Called when the user starts to drag the list, with SCROLL_STATE_DRAGGING. */
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        // Reads the manager's position once, here; a later scrollToPosition on the manager no
        // longer moves this list, unlike the real one.
        setSelection(layoutManager.position);
    }

    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter.rows);
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Only the start of a drag is reported; the real list also reports the idle and
                // settling states.
                if (state == SCROLL_STATE_TOUCH_SCROLL) {
                    listener.onScrollStateChanged(RecyclerView.this, SCROLL_STATE_DRAGGING);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }
}
