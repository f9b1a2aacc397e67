// Stand-in for cwac-merge 1.x (com.commonsware.cwac.merge.MergeAdapter): one ListAdapter made of
// adapters and single views in the order added. Inactive pieces are skipped; positions, view types
// and enabled state map to the piece; the pieces' data-set changes are passed on.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
    private final List<Piece> mPieces = new ArrayList<>();
    /** Position inside the piece last found by pieceAt (adapters are used on the UI thread only). */
    private int mLocalPosition;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        mPieces.add(new Piece(adapter, null));
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    /** Adds one row showing {@code view}; {@code enabled} says whether the row can be clicked. */
    public void addView(View view, boolean enabled) {
        mPieces.add(new Piece(new ViewAdapter(view, enabled), view));
        notifyDataSetChanged();
    }

    /** Shows or hides an added adapter; an adapter never added is ignored. */
    public void setActive(ListAdapter adapter, boolean isActive) {
        for (Piece piece : mPieces) {
            if (piece.adapter == adapter) {
                piece.active = isActive;
            }
        }
        notifyDataSetChanged();
    }

    /** Shows or hides an added view; a view never added is ignored. */
    public void setActive(View view, boolean isActive) {
        for (Piece piece : mPieces) {
            if (piece.view == view) {
                piece.active = isActive;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : mPieces) {
            if (piece.active) {
                count += piece.adapter.getCount();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Piece piece = pieceAt(position);
        return piece.adapter.getItem(mLocalPosition);
    }

    @Override
    public long getItemId(int position) {
        Piece piece = pieceAt(position);
        return piece.adapter.getItemId(mLocalPosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Piece piece = pieceAt(position);
        return piece.adapter.getView(mLocalPosition, convertView, parent);
    }

    /** Every piece, active or not, keeps its own range of view types, so the count never changes. */
    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Piece piece : mPieces) {
            count += piece.adapter.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        Piece piece = pieceAt(position);
        for (Piece before : mPieces) {
            if (before == piece) {
                break;
            }
            typeOffset += before.adapter.getViewTypeCount();
        }
        int type = piece.adapter.getItemViewType(mLocalPosition);
        return type < 0 ? type : typeOffset + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Piece piece = pieceAt(position);
        return piece.adapter.isEnabled(mLocalPosition);
    }

    /** The live piece holding {@code position}; its own position is left in mLocalPosition. */
    private Piece pieceAt(int position) {
        int local = position;
        for (Piece piece : mPieces) {
            if (!piece.active) {
                continue;
            }
            int count = piece.adapter.getCount();
            if (local < count) {
                mLocalPosition = local;
                return piece;
            }
            local -= count;
        }
        throw new IndexOutOfBoundsException("Position " + position + " of " + getCount());
    }

    private static final class Piece {
        final ListAdapter adapter;
        final View view;
        boolean active = true;

        Piece(ListAdapter adapter, View view) {
            this.adapter = adapter;
            this.view = view;
        }
    }

    /** One row that is always the same view. */
    private static final class ViewAdapter extends BaseAdapter {
        private final View mView;
        private final boolean mEnabled;

        ViewAdapter(View view, boolean enabled) {
            mView = view;
            mEnabled = enabled;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return mView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mEnabled;
        }

        @Override
        public boolean isEnabled(int position) {
            return mEnabled;
        }
    }
}
