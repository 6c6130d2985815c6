/*
 * Lists messages in sdk_list_item rows, with the name as title and the release time, passed
 * through DateUtils.formatTime, as detail. The caller's list is held directly and read on each
 * bind.
 */
package sdk.lib.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdk.ijzd.domain.MessageBean;
import com.sdk.ijzd.util.MResource;

import java.util.List;

import sdk.lib.core.util.DateUtils;

/**
 * 消息: title and release time.
 */
public class MessageAdapter extends BaseAdapter {
    private final Context context;
    private final List<MessageBean.ListBean> messages;

    public MessageAdapter(Context context, List<MessageBean.ListBean> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow list order rather than the message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when there is no reusable row. Ids are resolved by name through MResource
        // every time.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "sdk_list_item"), parent, false);
        }
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "title"))).setText(messages.get(position).getName());
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "detail"))).setText(DateUtils.formatTime(messages.get(position).getReleasetime()));
        return convertView;
    }
}
