package renvezo.com.pslvideos.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a list row that hosts a native ad view.
 */
public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

    public NativeExpressAdViewHolder(View itemView) {
        super(itemView);
    }
}
