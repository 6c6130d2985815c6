/*
 * Lists pay channels in item_pay_channel rows showing each channelDes. The name of the selected
 * image depends on XZSDKAppService.getIsTypeTheme().
 */
package sdk.lib.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.ChannelMessage;
import com.sdk.ijzd.util.MResource;

import java.util.List;

/**
 * The cashier's pay channels, one row each; the first row starts selected (ChargeActivity swaps the
 * {@code select} image when another row is tapped).
 */
public class PayChannelAdapter extends BaseAdapter {
    private final List<ChannelMessage> channels;
    private final Context context;

    public PayChannelAdapter(List<ChannelMessage> channels, Context context) {
        this.channels = channels;
        this.context = context;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a newly inflated row gets its starting image, and a reused convertView keeps
            // the image it already shows. The name, by contrast, is set on every bind.
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "item_pay_channel"), parent, false);
            ImageView select = convertView.findViewById(MResource.getIdByName(context, "id", "select"));
            // Position 0 uses "select" when the theme flag is true and "xz_select" when it is
            // false. Any other position uses "money_no_select".
            select.setImageResource(MResource.getIdByName(context, "drawable", position != 0 ? "money_no_select"
                    : XZSDKAppService.getIsTypeTheme() ? "select" : "xz_select"));
        }
        TextView name = convertView.findViewById(MResource.getIdByName(context, "id", "name"));
        name.setText(channels.get(position).channelDes);
        return convertView;
    }
}
