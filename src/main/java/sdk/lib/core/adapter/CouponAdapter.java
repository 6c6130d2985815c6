/*
 * Lists the coupons offered for one order in item_coupon rows, showing each amount with 元 and a 可用
 * or 不可用 label.
 */
package sdk.lib.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdk.ijzd.domain.PayListBean;
import com.sdk.ijzd.util.MResource;

import java.util.List;

/**
 * The coupons (抵扣券) for one order: the amount, and whether the coupon is usable for it.
 */
public class CouponAdapter extends BaseAdapter {
    private final Context context;
    private final List<PayListBean.UsableBean> coupons;

    public CouponAdapter(Context context, List<PayListBean.UsableBean> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Only a coupon usable for the order can be picked. */
    @Override
    public boolean isEnabled(int position) {
        // Compared as text with the literal first, so only the exact string "1" counts, and a null
        // is_use reads as unusable without throwing.
        return "1".equals(coupons.get(position).getIs_use());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no row to reuse.
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "item_coupon"), parent, false);
        }
        // The label and the enabled state both come from is_use, so they always agree. A
        // reduce_number of 5 shows as "5元".
        PayListBean.UsableBean coupon = coupons.get(position);
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "money"))).setText(coupon.getReduce_number() + "元");
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "text"))).setText("1".equals(coupon.getIs_use()) ? "可用" : "不可用");
        return convertView;
    }
}
