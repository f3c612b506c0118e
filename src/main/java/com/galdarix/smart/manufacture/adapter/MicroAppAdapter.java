/*
 * Feeds a RecyclerView with a flat list of MicroListViewItem rows of four kinds: a banner
 * carousel, a title row, a section header and an app tile. The constructor and setDatas both pass
 * the incoming list through filterData, so every position used by getItemViewType,
 * onCreateViewHolder and onBindViewHolder indexes the filtered mData rather than the caller's
 * list. getItemViewType picks the kind for each row, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it in. The isEdit flag is fixed at construction and controls
 * filtering, header wording and the action icon on tiles.
 */
package com.galdarix.smart.manufacture.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.mobile.quinox.utils.StringUtil;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.galdarix.smart.manufacture.MyApplication;
import com.galdarix.smart.manufacture.R;
import com.galdarix.smart.manufacture.constant.AppConst;
import com.galdarix.smart.manufacture.entity.BannerEntity;
import com.galdarix.smart.manufacture.entity.MicroListViewItem;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class MicroAppAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int HOME_BANNER = 0;
    public static final int HOME_ALL_APP_TITLE = 1;
    public static final int MICROAPP_HEADER = 2;
    public static final int MICROAPP_ITEM = 3;
    /**
     * Adapter-owned list filled by filterData; getmData hands out this same list object, so
     * changes made through it bypass filtering and notification.
     */
    private List<MicroListViewItem> mData = new ArrayList<>();
    private final LayoutInflater mInflater;
    private Context mContext;
    private final boolean isEdit;

    public MicroAppAdapter(Context ctx, List<MicroListViewItem> list, boolean isEdit) {
        this.mContext = ctx;
        this.mInflater = LayoutInflater.from(ctx);
        this.isEdit = isEdit;
        if (list != null) {
            filterData(list);
        }
    }

    public MicroAppAdapter(Context ctx, List<MicroListViewItem> list) {
        this(ctx, list, false);
    }

    /**
     * Clears mData first so repeated calls replace the rows rather than append to them. Outside
     * edit mode the list is copied as is; in edit mode banner rows and rows whose name equals the
     * localized "add" string are dropped, and each item's name must be non-null for the equals
     * call.
     */
    private void filterData(List<MicroListViewItem> list) {
        mData.clear();
        if (isEdit) {
            for (MicroListViewItem item : list) {
                if (item.isBanner()) {
                    continue;
                }
                if (item.getName().equals(StringUtils.getString(R.string.add))) {
                    continue;
                }
                mData.add(item);
            }
        } else {
            mData.addAll(list);
        }
    }

    @Override
    public int getItemViewType(int position) {
        MicroListViewItem item = mData.get(position);
        if (item.isBanner()) {
            return HOME_BANNER;
        }
        if (item.isTitle()) {
            return HOME_ALL_APP_TITLE;
        }
        if (item.isHeader()) {
            return MICROAPP_HEADER;
        }
        return MICROAPP_ITEM;
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resId = 0;
        // Any type other than the first three, MICROAPP_ITEM included, inflates the app tile
        // layout.
        switch (viewType) {
            case HOME_BANNER:
                resId = R.layout.microlist_item_banner_layout;
                break;
            case HOME_ALL_APP_TITLE:
                resId = R.layout.microlist_item_title_layout;
                break;
            case MICROAPP_HEADER:
                resId = R.layout.microlist_item_header_layout;
                break;
            default:
                resId = R.layout.microlist_item_item_layout;
                break;
        }
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        return new RecyclerViewHolder(mContext, mInflater.inflate(resId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        MicroListViewItem item = mData.get(position);
        if (item.isBanner()) {
            Banner banner = (Banner) holder.getView(R.id.banner);
            ViewGroup.LayoutParams lp = banner.getLayoutParams();
            // Banner width is the screen width less a 15dp margin on each side, and the height
            // keeps a 329:108 ratio; for example a 1080px screen at density 3 gives 1080 - 45 * 2
            // = 990 wide and 990 * 108 / 329 = 324 high after integer division.
            lp.width = ScreenUtils.getAppScreenWidth() - dp2px(15) * 2;
            lp.height = lp.width * 108 / 329;
            banner.setLayoutParams(lp);
            // A new BannerImageAdapter is built on every bind, taking the banner entries carried
            // by this row.
            banner.setAdapter(new BannerImageAdapter<BannerEntity>(item.getBannerDatas()) {
                @Override
                public void onBindView(BannerImageHolder holder, BannerEntity data, int position, int size) {
                    RequestOptions options =
                            new RequestOptions().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH);
                    // Binding Glide to the holder's view ties the request to that view's
                    // lifecycle.
                    Glide.with(holder.itemView).load(data.getUrl()).apply(options).into(holder.imageView);
                }
            }).setIndicator(new CircleIndicator(mContext));
        } else if (item.isTitle() || item.isHeader()) {
            // The row's own name is set first and then replaced for the favorites section, which
            // reads "has_add" in edit mode and "favorite_apps" otherwise.
            holder.getTextView(R.id.tvName).setText(item.getName());
            if (item.isFavorite()) {
                holder.getTextView(R.id.tvName).setText(StringUtils.getString(
                        isEdit ? R.string.has_add : R.string.favorite_apps));
            }
        } else {
            holder.getTextView(R.id.tvName).setText(item.getName());
            // The action icon is shown only in edit mode, as a remove icon for favorites and an
            // add icon for the rest.
            holder.getView(R.id.ivAction).setVisibility(isEdit ? View.VISIBLE : View.GONE);
            holder.getImageView(R.id.ivAction).setImageResource(item.isFavorite() ? R.drawable.ic_remove_small : R.drawable.ic_add_small);
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks; only app tiles get a click handler.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            // Fallback label is the first two characters of the name, e.g. "Inventory" becomes
            // "In"; names of two characters or fewer are shown whole.
            holder.getTextView(R.id.tvIcAppName).setText(item.getName().length() > 2 ? item.getName().substring(0, 2) : item.getName());
            if (StringUtil.isEmpty(item.getIcon())) {
                // Clears any Glide load still pending on this recycled ImageView so an image from
                // an earlier row cannot arrive after the fallback background is set.
                Glide.with(MyApplication.getInstance()).clear(holder.getImageView(R.id.ivLogo));
                holder.getTextView(R.id.tvIcAppName).setVisibility(View.VISIBLE);
                holder.getImageView(R.id.ivLogo).setImageResource(R.drawable.ic_app_bg);
            } else {
                holder.getTextView(R.id.tvIcAppName).setVisibility(View.GONE);
                RequestOptions options =
                        new RequestOptions().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH);
                Glide.with(MyApplication.getInstance()).load(item.getIcon()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.getTextView(R.id.tvIcAppName).setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.ivLogo).setImageResource(R.drawable.ic_app_bg);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into the view as
                        // usual.
                        return false;
                    }
                }).apply(options).into(holder.getImageView(R.id.ivLogo));
            }
            // This app id is shown as the "add app" button
            if (AppConst.APP_ADD_BTN_APPID.equals(item.getAppId())) {
                holder.getImageView(R.id.ivLogo).setImageResource(R.drawable.ic_add_app_btn);
                holder.getImageView(R.id.ivLogo).setBackgroundResource(R.drawable.bg_add_app_btn);
                holder.getTextView(R.id.tvIcAppName).setVisibility(View.GONE);
            } else {
                // Clears the add-button background, which a recycled holder may still carry from a
                // previous bind.
                holder.getImageView(R.id.ivLogo).setBackground(null);
            }
        }
    }

    /**
     * appDatas must be non-null, since filterData iterates it or passes it to addAll; the whole
     * list is then redrawn.
     */
    public void setDatas(List<MicroListViewItem> appDatas) {
        if (this.mData != null) {
            filterData(appDatas);
            notifyDataSetChanged();
        }
    }

    public List<MicroListViewItem> getmData() {
        return mData;
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(MicroListViewItem item);
    }

    /**
     * Converts dp to pixels by rounding to nearest, e.g. 15dp at density 2.625 gives 39.375 + 0.5
     * = 39.875, truncated to 39.
     */
    public int dp2px(float dp) {
        float scale = ScreenUtils.getScreenDensity();
        return (int) (dp * scale + 0.5f);
    }

}
