/* Stand-in for recyclerview-animators' FadeInUpAnimator (jp.wasabeef:recyclerview-animators): only
   versions incompatible with recyclerview-v7 25.3.1 are served (1.x's animator API is older than
   support 23, 4.x is AndroidX). Built on support's DefaultItemAnimator: an added row fades in while
   it moves up a quarter of its height, over the add duration (setAddDuration). */
package jp.wasabeef.recyclerview.animators;

import android.animation.ObjectAnimator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FadeInUpAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean animates = super.animateAdd(holder);
        holder.itemView.setTranslationY(holder.itemView.getHeight() * .25f);
        return animates;
    }

    @Override
    public void onAddStarting(RecyclerView.ViewHolder item) {
        ObjectAnimator.ofFloat(item.itemView, View.TRANSLATION_Y, 0).setDuration(getAddDuration()).start();
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder item) {
        item.itemView.setTranslationY(0);
    }
}
