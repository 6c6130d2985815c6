/*
 * Lists gold records in sdk_list_item rows. The title joins name and amount, so a gold of 10 adds
 * " +10" after the name, and the detail shows the time.
 */
package sdk.lib.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdk.ijzd.domain.GoldBean;
import com.sdk.ijzd.util.MResource;

import java.util.List;

/**
 * 金币记录: what, how much gold, when.
 */
public class GoldAdapter extends BaseAdapter {
    private final List<GoldBean.ListBean> records;
    private final Context context;

    /**
     * Takes the list before the context, the reverse of most adapters here.
     */
    public GoldAdapter(List<GoldBean.ListBean> records, Context context) {
        this.records = records;
        this.context = context;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no row to reuse. The "+" is added for any gold value.
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "sdk_list_item"), parent, false);
        }
        GoldBean.ListBean record = records.get(position);
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "title"))).setText(record.getName() + " +" + record.getGold());
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "detail"))).setText(record.getTime());
        return convertView;
    }
}
