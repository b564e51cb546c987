/*
 * Shows image thumbnails in a RecyclerView with one checked at a time, and marks the first with a
 * play icon when hasVideo is set. The selection is held twice: in selectedPosition, and in
 * checkedStates, which has one flag per URL that is true only at the selected index. Taps are
 * handled by a listener attached once per holder; it notifies the OnThumbClickListener and then
 * moves the selection. selectItem lets a caller move the selection to a given holder. Binding
 * reads checkedStates, so a thumb shows the flag stored for its position whenever it is bound.
 */
package com.privetor.adapter;

import com.privetor.util.UiHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetor.activity.R;
import com.privetor.component.CarThumbView;
import com.ralrevel.toc.helper2.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CarImgThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> imageUrls;
    private int selectedPosition = -1;
    private OnThumbClickListener thumbClickListener;
    private boolean hasVideo;
    /**
     * Same length as imageUrls, fixed in the constructor; updateCheckedState never adds or removes
     * entries.
     */
    private List<Boolean> checkedStates;

    public CarImgThumbAdapter(Context context, boolean hasVideo, List<String> imageUrls, int currentPosition) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.checkedStates = new ArrayList<>(imageUrls.size());
        this.checkedStates = new ArrayList<Boolean>();
        this.selectedPosition = currentPosition;
        this.hasVideo = hasVideo;
        //init check states
        for (int i = 0; i < imageUrls.size(); i++) {
            // If currentPosition lies outside the URL range, every flag starts false; for example,
            // -1 checks nothing.
            if (i == currentPosition) {
                this.checkedStates.add(true);
            } else {
                this.checkedStates.add(false);
            }
        }
    }

    public void selectItem(int position, ImageViewHolder holder) {
        selectedPosition = position;
        holder.imageView.setChecked(true);
        updateCheckedState(position);
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Changes only the int; checkedStates and the drawn views stay as they were.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.car_image_thumb_item, viewGroup, false);
        ImageViewHolder holder = new ImageViewHolder(view);
        // The listener is attached once per created holder and reads the position at tap time, so
        // it stays correct when the holder is rebound to another item.
        bindClickListener(view, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ImageViewHolder holder = (ImageViewHolder) viewHolder;
        // Images are scaled to 100 x 76 dp, converted to pixels, with car_default shown as the
        // placeholder and on error.
        ImageLoader.with(holder.imageView)
                .placeholder(R.drawable.car_default)
                .error(R.drawable.car_default)
                .resize(UiHelper.dpToPxFloat(context, 100.0F), UiHelper.dpToPxFloat(context, 76.0F))
                .load(imageUrls.get(position));
        // Set on every bind because views are recycled and would otherwise keep another position's
        // check.
        holder.imageView.setChecked(checkedStates.get(position));
        if (hasVideo && position == 0) {
            holder.ivVideo.setVisibility(View.VISIBLE);
        } else {
            holder.ivVideo.setVisibility(View.GONE);
        }
    }

    public void updateCheckedState(int position) {
        // Rewrites every flag, so a position outside the list, such as -1, clears them all.
        for (int i = 0; i < checkedStates.size(); i++) {
            if (i == position) {
                checkedStates.set(i, true);
            } else {
                checkedStates.set(i, false);
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Boolean> getCheckedStates() {
        return checkedStates;
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    private void bindClickListener(View view, final ImageViewHolder holder) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RecyclerView.NO_POSITION (-1) when the holder is not bound to a
                // position. In that case the listener receives -1 and every flag is cleared.
                int position = holder.getAdapterPosition();
                // The listener runs before the selection changes, so getSelectedPosition still
                // returns the previous value inside it.
                if (thumbClickListener != null) {
                    thumbClickListener.onThumbClick(holder.imageView, position);
                }
                selectedPosition = position;
                updateCheckedState(position);
                // No notify call follows, so other on-screen thumbs show their cleared flag only
                // when they are next bound.
                holder.imageView.setChecked(true);
            }
        });
    }

    public void setOnThumbClickListener(OnThumbClickListener thumbClickListener) {
        this.thumbClickListener = thumbClickListener;
    }

    public interface OnThumbClickListener {
        void onThumbClick(View view, int position);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv)
        public CarThumbView imageView;
        @BindView(R.id.iv_play)
        public ImageView ivVideo;

        public ImageViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
