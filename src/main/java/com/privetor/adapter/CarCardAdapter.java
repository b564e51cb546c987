/*
 * Shows a growing list of CarInfo records as cards in a RecyclerView. Tapping a card opens
 * CarDetailActivity with the car's id. onCreateViewHolder and onBindViewHolder pass to
 * createItemViewHolder and bindItemView. Those inflate search_item and fill in the title, price,
 * mileage and a colored vpr badge from the CarInfo at that position. The list is fed through the
 * CarListSource methods: setCars appends and announces only the inserted range, while clear
 * empties the list and redraws everything. The picture's maximum height is computed once, from the
 * first measured width, and shared by every card in every instance of this adapter.
 */
package com.privetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;
import com.privetor.data.CarInfo;
import com.privetor.util.ImageUtils;
import com.ralrevel.toc.module.car_deatil.CarDetailActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CarCardAdapter extends RecyclerView.Adapter implements CarListSource {

    /**
     * Pattern filled in bindItemView, with the register date as {0} and the mileage as {1}.
     */
    private static final String MILEAGE_FORMAT = "{0}—{1}万公里";
    //图片最大高度
    private static int cachedMaxHeight;
    private Context context;
    private ArrayList<CarInfo> carInfos = new ArrayList<>();

    public CarCardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CarCardAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindItemView((CarCardAdapter.ViewHolder) viewHolder, position);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Inflated without a parent, so the root's layout_ attributes from search_item are not
        // applied and RecyclerView gives the item default layout params when it adds the view.
        View view = LayoutInflater.from(context).inflate(R.layout.search_item, null);
        return new ViewHolder(view);
    }

    public void bindItemView(ViewHolder holder, final int itemPosition) {
        final CarInfo info = carInfos.get(itemPosition);

        ImageUtils.load(info.getPicURL(), holder.picture, new ImageUtils.LoadCallback() {
            @Override
            public void onLoadStart() {
                // The height is 9/16 of the picture width and is computed once: a width of 1080 px
                // gives round(607.5) = 608. While the view is still unmeasured (width 0), the
                // method returns without limiting the height, and the next load tries again.
                if (cachedMaxHeight == 0) {
                    int width = holder.picture.getWidth();
                    if (width == 0) {
                        return;
                    }
                    cachedMaxHeight = Math.round((float) width / 16.0f * 9);
                }
                holder.picture.setMaxHeight(cachedMaxHeight);
            }

            @Override
            public void onLoadEnd() {
            }
        });
        holder.title.setText(info.getTitle());
        holder.price.setText(info.getCarPrice() + "万");
        holder.mileageText.setText(MessageFormat.format(MILEAGE_FORMAT, info.getRegisterDate(), info.getMiles()));
        String vpr = info.getVpr();
        holder.vprText.setText(vpr + "%");
        // vpr must parse as a float. Below 60 the badge uses text3, and from 60 up it uses blue,
        // so 59.9 and 60 fall on different sides.
        if (Float.valueOf(vpr) < 60) {
            holder.vprLayout.setBackgroundColor(context.getResources().getColor(R.color.text3));
        } else {
            holder.vprLayout.setBackgroundColor(context.getResources().getColor(R.color.blue));
        }
        // The listener is replaced on every bind, so a recycled view opens the car it currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CarDetailActivity.class);
                intent.putExtra("id", info.getCarID());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return carInfos.size();
    }

    @Override
    public void setCars(List<CarInfo> cars) {
        // Appends rather than replaces. The inserted range starts at the old size: 10 cars plus 5
        // new gives size 15 and notifies positions 10 to 14.
        carInfos.addAll(cars);
        int length = cars.size();
        notifyItemRangeInserted(getItemCount() - length, length);
    }

    @Override
    public void clear() {
        carInfos.clear();
        notifyDataSetChanged();
    }

    @Override
    public List<CarInfo> getCars() {
        // Returns the adapter's own list, so changes made through it bypass the notify calls.
        return carInfos;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView picture;
        TextView title;
        TextView price;
        TextView vprText;
        TextView mileageText;
        LinearLayout vprLayout;

        public ViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            picture = itemView.findViewById(R.id.iv_car_picture);
            title = itemView.findViewById(R.id.tv_car_title);
            price = itemView.findViewById(R.id.tv_car_price);
            vprText = itemView.findViewById(R.id.tv_car_vpr);
            mileageText = itemView.findViewById(R.id.tv_car_mileage);
            vprLayout = itemView.findViewById(R.id.ll_vpr);
        }
    }
}
