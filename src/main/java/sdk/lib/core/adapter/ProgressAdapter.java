/*
 * Lists rebate applications in sdk_list_item rows and wires two buttons per row to an
 * OnActionListener: action1 passes the ext_pt text, and action2 passes the whole item serialized
 * with Gson. Text, handlers and visibility are set on every bind, so reused rows always act on
 * their current item.
 */
package sdk.lib.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sdk.ijzd.domain.ProgressBean;
import com.sdk.ijzd.util.MResource;

import java.util.List;

/**
 * 返利进度: each application with its state and the platform's reply (ext_pt); 复制 copies the
 * reply, 再次申请 hands the application (ProgressBean JSON) back to apply again.
 */
public class ProgressAdapter extends BaseAdapter {

    /**
     * Both calls come from button clicks on the UI thread. The adapter itself does nothing beyond
     * passing the values on.
     */
    public interface OnActionListener {
        void onCopy(String content);

        void onApply(String progressJson);
    }

    private final Context context;
    private final List<ProgressBean> items;
    /**
     * Must be set before any button is tapped, because both handlers call it directly.
     */
    private OnActionListener listener;

    public ProgressAdapter(Context context, List<ProgressBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
        // The title joins game name and amount, so a money of 30 ends in " 30元". The detail joins
        // time and state with a space.
        final ProgressBean item = items.get(position);
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "title"))).setText(item.getGamename() + " " + item.getMoney() + "元");
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "detail"))).setText(item.getTime() + " " + item.getState());
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "code"))).setText(item.getExt_pt());
        TextView copy = convertView.findViewById(MResource.getIdByName(context, "id", "action1"));
        copy.setText("复制");
        copy.setVisibility(View.VISIBLE);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCopy(item.getExt_pt());
            }
        });
        TextView apply = convertView.findViewById(MResource.getIdByName(context, "id", "action2"));
        apply.setText("再次申请");
        apply.setVisibility(View.VISIBLE);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Serialized at tap time, so the JSON reflects the item's fields at that moment.
                listener.onApply(new Gson().toJson(item));
            }
        });
        return convertView;
    }
}
