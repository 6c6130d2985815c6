/*
 * Lists cards in sdk_list_item rows with the card name, and price and days as detail. A row is
 * highlighted in the theme's colour only when the adapter is in mode "2" and the card reports
 * itself selected.
 */
package sdk.lib.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.SaveMoneyBean;
import com.sdk.ijzd.util.MResource;

import java.util.ArrayList;

/**
 * 月卡: one card per row; mode "2" (buying) marks the chosen card.
 */
public class PriceAdapter extends BaseAdapter {
    private final Context context;
    private final String mode;
    private final ArrayList<SaveMoneyBean.CBean> cards;

    public PriceAdapter(Context context, String mode, ArrayList<SaveMoneyBean.CBean> cards) {
        this.context = context;
        this.mode = mode;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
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
        // A price of 30 and days of 30 give the detail "30元 / 30天".
        SaveMoneyBean.CBean card = cards.get(position);
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "title"))).setText(card.getCard_name());
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "detail"))).setText(card.getPrice() + "元 / " + card.getDays() + "天");
        // In any mode other than "2", such as "1", no row is highlighted, even for a selected
        // card.
        boolean chosen = "2".equals(mode) && card.isSelected();
        // The background is set on every bind and is transparent when the card is not chosen, so a
        // reused row never keeps an old highlight. The theme flag picks vh_color or xz_color.
        convertView.setBackgroundColor(chosen ? MResource.getColor(context, XZSDKAppService.getIsTypeTheme() ? "vh_color" : "xz_color") : Color.TRANSPARENT);
        return convertView;
    }
}
