/*
 * Lists the user's coupons in item_my_coupon rows, filling the name, money and time views from
 * coupon_name, coupon_money with 元 added, and end_time.
 */
package sdk.lib.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdk.ijzd.domain.MyCouponBean;
import com.sdk.ijzd.util.MResource;

import java.util.List;

/**
 * The user's coupons (我的礼券): name, amount and end time.
 */
public class MyCouponAdapter extends BaseAdapter {
    private final Context context;
    private final List<MyCouponBean.IsUseBean> coupons;

    public MyCouponAdapter(Context context, List<MyCouponBean.IsUseBean> coupons) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "item_my_coupon"), parent, false);
        }
        // All three texts are set on each bind, so nothing from a previous coupon stays. A
        // coupon_money of 10 shows as "10元", and a null would show as "null元" through string
        // concatenation.
        MyCouponBean.IsUseBean coupon = coupons.get(position);
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "name"))).setText(coupon.getCoupon_name());
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "money"))).setText(coupon.getCoupon_money() + "元");
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "time"))).setText(coupon.getEnd_time());
        return convertView;
    }
}
