/*
 * Shows gifts in sdk_list_item rows with name, excerpt and card_context, and turns the action1
 * view into a 领取 button. The button hands the gift's id to the OnReceiveListener, which is the
 * only way a claim leaves this adapter.
 */
package sdk.lib.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdk.ijzd.domain.GiftBean;
import com.sdk.ijzd.util.MResource;

import java.util.List;

/**
 * 礼包: name, contents, the code once claimed, and 领取.
 */
public class GiftAdapter extends BaseAdapter {

    /**
     * Receives the value getView passes, which is the gift's id.
     */
    public interface OnReceiveListener {
        void onReceive(String cdkey);
    }

    private final Context context;
    private final List<GiftBean.ListsBean> gifts;
    /**
     * Must be set through setOnReceiveListener before any row is tapped, because the click calls
     * it directly.
     */
    private OnReceiveListener listener;

    public GiftAdapter(Context context, List<GiftBean.ListsBean> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    public void setOnReceiveListener(OnReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "sdk_list_item"), parent, false);
        }
        // Final so that the click handler can capture it.
        final GiftBean.ListsBean gift = gifts.get(position);
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "title"))).setText(gift.getName());
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "detail"))).setText(gift.getExcerpt());
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "code"))).setText(gift.getCard_context());
        // Text, visibility and click handler are set again on every bind, so a reused row acts on
        // the gift now at its position.
        TextView receive = convertView.findViewById(MResource.getIdByName(context, "id", "action1"));
        receive.setText("领取");
        receive.setVisibility(View.VISIBLE);
        receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReceive(gift.getId());
            }
        });
        return convertView;
    }
}
