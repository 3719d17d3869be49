/*
 * Grid adapter over a Realm collection of Photo objects. It reuses MinimalPostViewHolder with the
 * realm_photo_grid_item layout, so only the title and image views are bound. The Realm base
 * adapter supplies the items and the count, and when autoUpdate is true it refreshes the grid as
 * the stored results change.
 */
package renvezo.com.pslvideos.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.models.Photo;

/**
 * Grid of stored photos, each cell its picture with its name below.
 */
public class RealmPhotosRVAdapter extends RealmRecyclerViewAdapter<Photo, MinimalPostViewHolder> {

    private final OnRecyclerItemClickListener listener;

    public RealmPhotosRVAdapter(@NonNull Context context, @Nullable OrderedRealmCollection<Photo> data,
                                boolean autoUpdate, OnRecyclerItemClickListener listener) {
        // With autoUpdate the base adapter listens to data and refreshes the grid itself, so no
        // notify calls are needed here.
        super(context, data, autoUpdate);
        this.listener = listener;
    }

    @Override
    public MinimalPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflater and context are fields of the Realm base adapter, set up from the context
        // passed to the constructor.
        return new MinimalPostViewHolder(inflater.inflate(R.layout.realm_photo_grid_item, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(MinimalPostViewHolder holder, int position) {
        // The grid cell holds only a title and a picture, so the user and time views of the holder
        // are not touched.
        Photo photo = getItem(position);
        holder.titleView.setText(photo.getName());
        Glide.with(context).load(photo.getPicture()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
    }
}
