/*
 * Lists the user's stored credit cards, each row with card info, a brand image, a "preferred"
 * radio button and an edit area. Tapping a checked radio button clears the preferred flag on every
 * card, marks the row's card, redraws the list and reports it through listener.onPreferred.
 * Tapping the edit area only forwards the card to listener.onEdit. The constructor stores the
 * caller's list reference, so the caller's changes appear after notifyDataSetChanged.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.ViewItemCreditcardBinding;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CreditCardImageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for displaying user credit cards.
 * 用户信用卡列表的适配器
 */
public final class CreditCardAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private List<CreditCardEntry> cards = new ArrayList<CreditCardEntry>();
    // 适配器在使用过程中需要用到当前上下文环境
    private Context context;
    // 编辑与选中事件监听器
    public CreditCardListener listener;

    /**
     * Creates a new adapter instance with the given context.
     *
     * @param context the activity context
     */
    public CreditCardAdapter(Context context, List<CreditCardEntry> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list asks for no items or views.
        return cards == null ? 0 : cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when cards are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CardViewHolder holder;
        // 检测当前的convertView是不是已经存在,若存在转换Tag（ViewHolder），直接赋值，从而不用findViewById，节省时间
        if (convertView == null || convertView.getTag() == null) {
            // 装载创建convertView
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The branding ColorManager is bound into the row layout, so row colors come from the
            // app's branding rather than fixed resources.
            ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
            ViewItemCreditcardBinding binding = DataBindingUtil.inflate(li, R.layout.view_item_creditcard, parent, false);
            binding.setColorManager(colorManager);
            convertView = binding.getRoot();
            // 常见一个新的ViewHolder
            holder = new CardViewHolder();
            holder.infoText = (TextView)convertView.findViewById(R.id.account_info_c_card);
            // 点击控制改card为选中，其他card为未选中
            holder.radioButton = (RadioButton)convertView.findViewById(R.id.account_info_c_card_radiobtn);
            // 编辑信用卡信息
            holder.editLayout =
                    (RelativeLayout)convertView.findViewById(R.id.account_info_edit_c_card_info_layout);
            // 信用卡图片展示
            holder.image = (ImageView)convertView.findViewById(R.id.account_info_c_card_img);
            // 将新创建的ViewHolder放到convertView中
            convertView.setTag(holder);
        } else {
            // 装载ViewHolder
            holder = (CardViewHolder)convertView.getTag();
        }

        // The card is final so the two click listeners below can capture this row's card.
        final CreditCardEntry card = this.cards.get(position);

        // Listeners are set on every bind, because a recycled row would otherwise act on the card
        // it showed earlier.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            /**
             * 设置选中的信用卡为preferred
             * @param v
             */
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton)v;
                if (rb.isChecked()){
                    // Clearing every card before marking one leaves exactly one preferred card.
                    // notifyDataSetChanged then rebinds the other rows so their radio buttons turn
                    // off.
                    for (CreditCardEntry card : cards) {
                        card.setPreferred(false);
                    }
                    rb.setChecked(true);
                    // This card is the row's captured card, because the loop variable's scope ends
                    // with the loop.
                    card.setPreferred(true);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onPreferred(card);
                    }
                }
            }
        });

        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            /**
             * 设置信用卡的变更
             * @param v
             */
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(card);
                }
            }
        });


        CreditCardImageFactory.setCreditCardImage(card, holder.image);
        // setChecked does not fire the OnClickListener, so refreshing the state here never
        // triggers onPreferred.
        holder.radioButton.setChecked(card.isPreferred());
        holder.infoText.setText(cards.get(position).getCardInfo());

        return convertView;
    }

    /**
     * View holder class for credit card items.
     * 利用convertView.setTag（）解决了Listview优化的需求
     */
    public final class CardViewHolder {
        TextView infoText;
        RadioButton radioButton;
        RelativeLayout editLayout;
        ImageView image;
    }

    /**
     * Callbacks for row actions. onPreferred runs after every card's preferred flag has been
     * updated and the list notified, and onEdit runs when the edit area is tapped.
     */
    public interface CreditCardListener {
        public void onPreferred(CreditCardEntry entry);
        public void onEdit(CreditCardEntry entry);
    }
}
