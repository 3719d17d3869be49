/* Stand-in for RealmRecyclerViewAdapter of realm-android-adapters 1.x (not served here): a
   RecyclerView adapter over a Realm collection. With autoUpdate it listens for commits while
   attached to a RecyclerView and calls notifyDataSetChanged() from the main looper, never from
   inside the commit. */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

public abstract class RealmRecyclerViewAdapter<T extends RealmObject,
        VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final Context context;
    protected final LayoutInflater inflater;
    private final OrderedRealmCollection<T> adapterData;
    private final boolean autoUpdate;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean listening;
    private long seenVersion;

    /** Runs on the main looper; several commits before it runs give one notification. */
    private final Runnable notifier = new Runnable() {
        @Override
        public void run() {
            long version = Realm.version();
            if (listening && version != seenVersion) {
                seenVersion = version;
                notifyDataSetChanged();
            }
        }
    };

    /** Called on the committing thread. */
    private final Runnable commitListener = new Runnable() {
        @Override
        public void run() {
            mainHandler.post(notifier);
        }
    };

    public RealmRecyclerViewAdapter(Context context, OrderedRealmCollection<T> data,
                                    boolean autoUpdate) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.adapterData = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (autoUpdate && adapterData != null) {
            seenVersion = Realm.version();
            listening = true;
            Realm.addListener(commitListener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        listening = false;
        Realm.removeListener(commitListener);
    }

    @Override
    public int getItemCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    /**
     * Returns null when there is no data or index is out of range.
     */
    public T getItem(int index) {
        if (adapterData == null || index < 0 || index >= adapterData.size()) {
            return null;
        }
        return adapterData.get(index);
    }

    public OrderedRealmCollection<T> getData() {
        return adapterData;
    }
}
