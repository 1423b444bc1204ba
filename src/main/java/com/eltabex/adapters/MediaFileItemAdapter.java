/*
 * Binds a list of attachments to rows inflated from media_list_item. For each row it shows either
 * a Glide-loaded thumbnail with a video overlay, a fixed document icon, or a plain thumbnail. The
 * list passed to the constructor is kept by reference and read on every bind, count and click.
 * Taps go back through ItemListener with the attachment for the row.
 */
package com.eltabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.eltabex.R;
import com.eltabex.model.attachmentData.AttachmentDataList;

import java.util.ArrayList;

public class MediaFileItemAdapter extends RecyclerView.Adapter{

    Context mContext;
    private final ItemListener mListener;
   /**
    * The empty list set here is replaced by the constructor argument, so the adapter never works
    * on its own copy.
    */
   ArrayList<AttachmentDataList> dataList  = new ArrayList<>();

    public MediaFileItemAdapter(Context context, ArrayList<AttachmentDataList> list,ItemListener itemListener) {
        this.mContext = context;
        this.dataList = list;
        this.mListener = itemListener;
    }

    /**
     * viewType is ignored, so every row uses the same layout and holder class.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.media_list_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new MediaFileItemAdapter.ViewHolder(view);
        return viewHolder;
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MediaFileItemAdapter.ViewHolder viewHolder = (MediaFileItemAdapter.ViewHolder) holder;
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder);
        // Rows are chosen by document type: one containing "video" gets the overlay and thumbnail,
        // for example "video/mp4". A non-empty type without "image", such as "application/pdf",
        // gets the doc icon. A null or empty type, or one containing "image", gets the plain
        // thumbnail.
        if (dataList.get(position).getDocument_type() != null && !dataList.get(position).getDocument_type().isEmpty() && dataList.get(position).getDocument_type().contains("video")) {
            viewHolder.videoRL.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(dataList.get(position).getThumbnailUrl()).apply(requestOptions).into(viewHolder.imageView);
        }
        else if (dataList.get(position).getDocument_type() != null && !dataList.get(position).getDocument_type().isEmpty() && !dataList.get(position).getDocument_type().contains("image")) {

            // No Glide load here, so any earlier Glide request on a recycled view is cleared first;
            // the overlay is hidden because recycled views can keep it visible.
            Glide.with(mContext).clear(viewHolder.imageView);
            viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.doc));
            viewHolder.videoRL.setVisibility(View.GONE);
        }
        else {
            viewHolder.videoRL.setVisibility(View.GONE);
            Glide.with(mContext).load(dataList.get(position).getThumbnailUrl()).apply(requestOptions).into(viewHolder.imageView);
        }

        // The click handler reads this tag rather than the bind-time parameter, so it uses the
        // position from the last bind.
        viewHolder.llParent.setTag(position);

        // Each bind sets a new listener, replacing the one left on a recycled view.
        viewHolder.llParent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View layout) {
                final int tag = (int) layout.getTag();
                // With no listener, taps do nothing.
                if (mListener != null) {
                    mListener.onItemClick(dataList.get(tag), layout);
                }
            }
        });
    }

    public int getItemCount() {
        return dataList.size();
    }

    public interface ItemListener {
        void onItemClick(AttachmentDataList item, View layout);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout llParent;
        public RelativeLayout videoRL;
        public ImageView imageView;

        /**
         * Child views are looked up once per holder so later binds reuse them.
         */
        public ViewHolder(View container) {
            super(container);
            imageView = container.findViewById(R.id.imageView);
            llParent = container.findViewById(R.id.llParent);
            videoRL = container.findViewById(R.id.videoRL);

        }
    }
}
