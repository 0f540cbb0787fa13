// Stand-in for the Android support library: DiffUtil, an LCS diff of two lists dispatched as insert/remove/move/change steps.
package android.support.v7.util;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Items are paired by a longest common subsequence over areItemsTheSame; with move detection, an
 * unpaired old item that is the same as an unpaired new item becomes a move. Paired items whose
 * contents differ are reported as changes, at their new position.
 */
public class DiffUtil {
    private DiffUtil() {
    }

    public static DiffResult calculateDiff(Callback cb) {
        return calculateDiff(cb, true);
    }

    public static DiffResult calculateDiff(Callback cb, boolean detectMoves) {
        int n = cb.getOldListSize(), m = cb.getNewListSize();
        // Fills an (n+1)×(m+1) table of longest-common-subsequence lengths, so time and memory
        // grow with the product of the two list sizes; the support library's DiffUtil uses Myers'
        // difference algorithm instead.
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                lcs[i][j] = cb.areItemsTheSame(i, j) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        int[] oldToNew = new int[n], newToOld = new int[m];
        java.util.Arrays.fill(oldToNew, RecyclerView.NO_POSITION);
        java.util.Arrays.fill(newToOld, RecyclerView.NO_POSITION);
        for (int i = 0, j = 0; i < n && j < m; ) {
            if (cb.areItemsTheSame(i, j) && lcs[i][j] == lcs[i + 1][j + 1] + 1) {
                oldToNew[i] = j;
                newToOld[j] = i;
                i++;
                j++;
            } else if (lcs[i + 1][j] >= lcs[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }
        if (detectMoves) {
            for (int i = 0; i < n; i++) {
                if (oldToNew[i] != RecyclerView.NO_POSITION) continue;
                for (int j = 0; j < m; j++) {
                    if (newToOld[j] == RecyclerView.NO_POSITION && cb.areItemsTheSame(i, j)) {
                        oldToNew[i] = j;
                        newToOld[j] = i;
                        break;
                    }
                }
            }
        }
        return new DiffResult(cb, oldToNew, newToOld);
    }

    public abstract static class Callback {
        public abstract int getOldListSize();

        public abstract int getNewListSize();

        public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

        public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);

        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            return null;
        }
    }

    public abstract static class ItemCallback<T> {
        public abstract boolean areItemsTheSame(T oldItem, T newItem);

        public abstract boolean areContentsTheSame(T oldItem, T newItem);

        public Object getChangePayload(T oldItem, T newItem) {
            return null;
        }
    }

    public static class DiffResult {
        private final Callback mCallback;
        private final int[] mOldToNew;
        private final int[] mNewToOld;

        DiffResult(Callback callback, int[] oldToNew, int[] newToOld) {
            mCallback = callback;
            mOldToNew = oldToNew;
            mNewToOld = newToOld;
        }

        public int convertOldPositionToNew(int oldListPosition) {
            return mOldToNew[oldListPosition];
        }

        public int convertNewPositionToOld(int newListPosition) {
            return mNewToOld[newListPosition];
        }

        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
            dispatchUpdatesTo(new AdapterListUpdateCallback(adapter));
        }

        /**
         * Sends all removals first, then inserts and moves in new-list order, then every change at
         * its new position with count 1; the support library interleaves these calls as it walks
         * the diff and merges neighbouring calls of one kind.
         */
        public void dispatchUpdatesTo(ListUpdateCallback updateCallback) {
            // working copy of the list as the receiver sees it: old indices, -1 for inserted rows
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < mOldToNew.length; i++) list.add(i);
            for (int i = mOldToNew.length - 1; i >= 0; ) {
                if (mOldToNew[i] != RecyclerView.NO_POSITION) {
                    i--;
                    continue;
                }
                int end = i;
                while (i >= 0 && mOldToNew[i] == RecyclerView.NO_POSITION) list.remove(i--);
                updateCallback.onRemoved(i + 1, end - i);
            }
            for (int j = 0; j < mNewToOld.length; j++) {
                int old = mNewToOld[j];
                if (old == RecyclerView.NO_POSITION) {
                    int start = j;
                    while (j < mNewToOld.length && mNewToOld[j] == RecyclerView.NO_POSITION) list.add(j++, -1);
                    updateCallback.onInserted(start, j - start);
                    j--;
                    continue;
                }
                int at = list.indexOf(old);
                if (at != j) {
                    list.add(j, list.remove(at));
                    updateCallback.onMoved(at, j);
                }
            }
            for (int j = 0; j < mNewToOld.length; j++) {
                int old = mNewToOld[j];
                if (old != RecyclerView.NO_POSITION && !mCallback.areContentsTheSame(old, j)) {
                    updateCallback.onChanged(j, 1, mCallback.getChangePayload(old, j));
                }
            }
        }
    }
}
