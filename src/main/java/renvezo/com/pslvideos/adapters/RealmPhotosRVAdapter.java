package renvezo.com.pslvideos.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.models.Photo;

/**
 * Grid of stored photos, each cell its picture and name.
 */
public class RealmPhotosRVAdapter extends RealmRecyclerViewAdapter<Photo, RealmPhotosRVAdapter.PhotoViewHolder> {

    private final OnRecyclerItemClickListener listener;

    public RealmPhotosRVAdapter(@NonNull Context context, @Nullable OrderedRealmCollection<Photo> data,
                                boolean autoUpdate, OnRecyclerItemClickListener listener) {
        super(context, data, autoUpdate);
        this.listener = listener;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(inflater.inflate(R.layout.realm_minimal_post_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        Photo photo = getItem(position);
        holder.nameView.setText(photo.getName());
        Glide.with(context).load(photo.getPicture()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final ImageView imageView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.post_title_tv);
            imageView = (ImageView) itemView.findViewById(R.id.post_image_iv);
            itemView.findViewById(R.id.post_container).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(view, getAdapterPosition());
        }
    }
}
