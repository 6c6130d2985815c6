/*
 * Binds activity posts to rows of the shared sdk_list_item layout, with the title in title and the
 * date in detail. The adapter holds the caller's list itself, so later changes to it show once
 * notifyDataSetChanged is called.
 */
package sdk.lib.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdk.ijzd.domain.ActivityBean;
import com.sdk.ijzd.util.MResource;

import java.util.List;

/**
 * 活动: title and date of each post.
 */
public class ActivityAdapter extends BaseAdapter {
    private final Context context;
    private final List<ActivityBean.DataBean.ListsBean> posts;

    public ActivityAdapter(Context context, List<ActivityBean.DataBean.ListsBean> posts) {
        this.context = context;
        this.posts = posts;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the list order rather than the post.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when the ListView has no row to reuse. Resource ids are looked up by
            // name through MResource on every bind.
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "sdk_list_item"), parent, false);
        }
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "title"))).setText(posts.get(position).getPost_title());
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "detail"))).setText(posts.get(position).getPost_date());
        return convertView;
    }
}
