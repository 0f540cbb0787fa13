// Stand-in for the Android support library: ListAdapter, a RecyclerView adapter over a submitted list, updated through DiffUtil.
package android.support.v7.recyclerview.extensions;

import android.support.v7.util.AdapterListUpdateCallback;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/** The diff runs on the calling thread; its steps reach the adapter's notify* calls at once. */
public abstract class ListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final DiffUtil.ItemCallback<T> mDiffCallback;
    private List<T> mList = Collections.emptyList();

    protected ListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        mDiffCallback = diffCallback;
    }

    public void submitList(final List<T> list) {
        final List<T> oldList = mList;
        if (list == oldList) return;
        if (list == null || list.isEmpty()) {
            int count = oldList.size();
            mList = Collections.emptyList();
            if (count > 0) notifyItemRangeRemoved(0, count);
            return;
        }
        if (oldList.isEmpty()) {
            mList = Collections.unmodifiableList(list);
            notifyItemRangeInserted(0, list.size());
            return;
        }
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return list.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return mDiffCallback.areItemsTheSame(oldList.get(oldItemPosition), list.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return mDiffCallback.areContentsTheSame(oldList.get(oldItemPosition), list.get(newItemPosition));
            }

            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                return mDiffCallback.getChangePayload(oldList.get(oldItemPosition), list.get(newItemPosition));
            }
        });
        mList = Collections.unmodifiableList(list);
        result.dispatchUpdatesTo(new AdapterListUpdateCallback(this));
    }

    protected T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
