/*
 * Binds TrafficRedPackage items to rows of item_traffic_red_package and reuses recycled rows
 * through a Holder kept as each row's tag. getView first fills the fields that every state shares:
 * title, validity date, icon and received marker. It then switches on item.state to pick which
 * person number, which date, which labels and which tip the row shows. Only rows in states 3 and 9
 * show the publish view, and it forwards presses to the listener given to the constructor.
 * getItemId reports each item's own id rather than its position.
 */
package com.mellerex.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.framework.android.adapter.MellerexBaseAdapter;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.R;
import com.mellerex.act.bean.TrafficRedPackage;
import com.mellerex.act.utils.SharedPreferencesUtil;

/**
 * getItem and inflater come from MellerexBaseAdapter, which holds the items; this subclass adds
 * row binding and item ids.
 */
public class TrafficRedPackageListAdapter extends MellerexBaseAdapter<TrafficRedPackage> {
    private SharedPreferencesUtil spu;
    /**
     * Set once in the constructor and never replaced, so every bound publish view gets this same
     * instance.
     */
    private View.OnClickListener onClickListener;

    /**
     * The listener is attached to the publish view in states 3 and 9. The pressed item is read back
     * from that view's tag.
     */
    public TrafficRedPackageListAdapter(Context context, View.OnClickListener onClickListener) {
        super(context);
        spu = SharedPreferencesUtil.getInstance(context);
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrafficRedPackage item = getItem(position);
        Holder holder;
        // convertView is null when no recycled row is offered. The layout is then inflated once
        // and each child is looked up into a new Holder, which is stored as the row's tag so reuse
        // skips findViewById.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_traffic_red_package, null);
            holder.vIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.vTitle = (TextView) convertView.findViewById(R.id.title);
            holder.vTimeLable = (TextView) convertView.findViewById(R.id.time_lable);
            holder.vTime = (TextView) convertView.findViewById(R.id.time);
            holder.vNumberLable = (TextView) convertView.findViewById(R.id.number_lable);
            holder.vNumber = (TextView) convertView.findViewById(R.id.number);
            holder.vValidityLable = (TextView) convertView.findViewById(R.id.validity_lable);
            holder.vValidity = (TextView) convertView.findViewById(R.id.validity);
            holder.vPublish = convertView.findViewById(R.id.publish);
            holder.vTips = (TextView) convertView.findViewById(R.id.tips);
            holder.vReceived = convertView.findViewById(R.id.received);
            convertView.setTag(holder);
        } else {
            // A recycled row returns its Holder from the tag, and its views still show the
            // previous item until the code below overwrites them.
            holder = (Holder) convertView.getTag();
        }

        holder.vTitle.setText(item.name);
        if (item.validTime != null) {
            holder.vValidity.setText(Utils.SHORT_DATE_FORMATER.format(item.validTime));
        }
        // Example: type 5 gives ic_traffic_product; any other value, such as 0 or 6, gives
        // ic_sub_traffic_product.
        holder.vIcon.setImageResource(item.type == 5 ? R.drawable.ic_traffic_product : R.drawable.ic_sub_traffic_product);
        // The marker shows only for actState 1. Every other value hides it with GONE, so it takes
        // no space.
        holder.vReceived.setVisibility(item.actState == 1 ? View.VISIBLE : View.GONE);

        // Every case below sets the visibility of the number pair, the publish view and the tips
        // itself, because a recycled row arrives with whatever its last state left.
        switch (item.state) {
            // The states 1, 2, 3, 9 and 10 show the purchase date under the same time label.
            case 1:
                // State 1 hides the number pair, publish view and tips, leaving the purchase date
                // and the 激活有效期 label.
                holder.vNumberLable.setVisibility(View.GONE);
                holder.vNumber.setVisibility(View.GONE);
                holder.vPublish.setVisibility(View.GONE);

                holder.vTips.setVisibility(View.GONE);
                holder.vTimeLable.setText("购买日期");
                // createTime is formatted with no null check in states 1, 2, 3, 9 and 10, so items
                // in those states must carry it.
                holder.vTime.setText(Utils.SHORT_DATE_FORMATER.format(item.createTime));
                holder.vValidityLable.setText("激活有效期：");
                break;
            case 2:
                holder.vNumberLable.setVisibility(View.GONE);
                holder.vNumber.setVisibility(View.GONE);
                holder.vPublish.setVisibility(View.GONE);

                // State 2 is one of two purchase-date states that show a tip; state 10 is the
                // other.
                holder.vTips.setText("自用");
                holder.vTips.setVisibility(View.VISIBLE);
                holder.vTimeLable.setText("购买日期");
                holder.vTime.setText(Utils.SHORT_DATE_FORMATER.format(item.createTime));
                holder.vValidityLable.setText("使用有效期：");
                break;
            case 3:
                holder.vNumberLable.setVisibility(View.GONE);
                holder.vNumber.setVisibility(View.GONE);
                // The tag is rewritten on every bind, because a recycled row still holds the tag
                // of the item it showed before.
                holder.vPublish.setTag(item);
                holder.vPublish.setVisibility(View.VISIBLE);
                holder.vPublish.setOnClickListener(onClickListener);

                holder.vTips.setVisibility(View.GONE);
                holder.vTimeLable.setText("购买日期");
                holder.vTime.setText(Utils.SHORT_DATE_FORMATER.format(item.createTime));
                // State 3 alone uses the bare 有效期 label.
                holder.vValidityLable.setText("有效期：");
                break;
            case 4:// 没抢到
                // Every phone number in this switch goes through Utils.maskNumber with 3 and 6,
                // here publishPhoneNum.
                holder.vTips.setText("未抢到");
                holder.vTips.setVisibility(View.VISIBLE);
                holder.vNumberLable.setText("发布人:");
                holder.vNumber.setText(Utils.maskNumber(item.publishPhoneNum, 3, 6));
                holder.vNumberLable.setVisibility(View.VISIBLE);
                holder.vNumber.setVisibility(View.VISIBLE);
                holder.vTimeLable.setText("发布时间:");
                // Each event time in states 4 to 8, 15 and 17 is formatted only when present,
                // unlike createTime in the purchase-date states.
                if (item.publishTime != null) {
                    holder.vTime.setText(Utils.SHORT_DATE_FORMATER.format(item.publishTime));
                }
                holder.vValidityLable.setText("使用有效期：");
                holder.vPublish.setVisibility(View.GONE);
                break;
            case 5:// 待激活
                // State 5 shows the publisher together with grabTime and the 激活有效期 label.
                holder.vNumberLable.setText("发布人:");
                holder.vNumber.setText(Utils.maskNumber(item.publishPhoneNum, 3, 6));
                holder.vNumberLable.setVisibility(View.VISIBLE);
                holder.vNumber.setVisibility(View.VISIBLE);
                holder.vTimeLable.setText("抢到时间:");
                holder.vTips.setVisibility(View.GONE);
                if (item.grabTime != null) {
                    holder.vTime.setText(Utils.SHORT_DATE_FORMATER.format(item.grabTime));
                }
                holder.vValidityLable.setText("激活有效期：");
                holder.vPublish.setVisibility(View.GONE);
                break;
            case 6:// 已激活
                // State 6 is the only case that reads activationPhoneNum, shown beside
                // activationTime.
                holder.vNumberLable.setText("激活人:");
                holder.vNumber.setText(Utils.maskNumber(item.activationPhoneNum, 3, 6));
                holder.vNumberLable.setVisibility(View.VISIBLE);
                holder.vNumber.setVisibility(View.VISIBLE);
                holder.vTimeLable.setText("激活时间:");
                holder.vTips.setVisibility(View.GONE);
                if (item.activationTime != null) {
                    holder.vTime.setText(Utils.SHORT_DATE_FORMATER.format(item.activationTime));
                }
                holder.vValidityLable.setText("使用有效期：");
                holder.vPublish.setVisibility(View.GONE);

                break;
            case 7:// 赠送人
                // States 7 and 17 both show sendTime from opposite sides: 7 names the receiver
                // from receivePhoneNum, and 17 names the sender from publishPhoneNum.
                holder.vTips.setVisibility(View.GONE);
                holder.vTitle.setText(item.name);
                holder.vNumberLable.setText("赠送给:");
                holder.vNumber.setText(Utils.maskNumber(item.receivePhoneNum, 3, 6));
                holder.vNumberLable.setVisibility(View.VISIBLE);
                holder.vNumber.setVisibility(View.VISIBLE);
                holder.vTimeLable.setText("赠送时间:");
                if (item.sendTime != null) {
                    holder.vTime.setText(Utils.SHORT_DATE_FORMATER.format(item.sendTime));
                }
                holder.vValidityLable.setText("激活有效期：");
                holder.vPublish.setVisibility(View.GONE);
                break;
            case 17:// 受赠人
                holder.vTips.setVisibility(View.GONE);
                holder.vTitle.setText(item.name);
                holder.vNumberLable.setText("赠送人:");
                holder.vNumber.setText(Utils.maskNumber(item.publishPhoneNum, 3, 6));
                holder.vNumberLable.setVisibility(View.VISIBLE);
                holder.vNumber.setVisibility(View.VISIBLE);
                holder.vTimeLable.setText("赠送时间:");
                if (item.sendTime != null) {
                    holder.vTime.setText(Utils.SHORT_DATE_FORMATER.format(item.sendTime));
                }
                holder.vValidityLable.setText("使用有效期：");
                holder.vPublish.setVisibility(View.GONE);
                break;
            case 15:// 被抢
                // State 15 shows who grabbed the item from grabPhoneNum, with grabTime and the tip
                // 被抢.
                holder.vNumberLable.setText("抢到人:");
                holder.vNumber.setText(Utils.maskNumber(item.grabPhoneNum, 3, 6));
                holder.vNumberLable.setVisibility(View.VISIBLE);
                holder.vNumber.setVisibility(View.VISIBLE);
                holder.vTimeLable.setText("抢到时间:");
                holder.vTips.setText("被抢");
                holder.vTips.setVisibility(View.VISIBLE);
                if (item.grabTime != null) {
                    holder.vTime.setText(Utils.SHORT_DATE_FORMATER.format(item.grabTime));
                }
                holder.vValidityLable.setText("使用有效期：");
                holder.vPublish.setVisibility(View.GONE);
                break;
            case 8:
                // State 8 shows the grabber only when Utils.isEmpty reports grabPhoneNum as
                // non-empty; otherwise both number views are hidden rather than showing an empty
                // value.
                if (!Utils.isEmpty(item.grabPhoneNum)) {
                    holder.vNumberLable.setText("抢到人");
                    holder.vNumber.setText(Utils.maskNumber(item.grabPhoneNum, 3, 6));
                    holder.vNumberLable.setVisibility(View.VISIBLE);
                    holder.vNumber.setVisibility(View.VISIBLE);
                } else {
                    holder.vNumberLable.setVisibility(View.GONE);
                    holder.vNumber.setVisibility(View.GONE);
                }

                // The 兑换时间 row reads activationTime, the same field that state 6 shows as 激活时间.
                holder.vTimeLable.setText("兑换时间:");
                holder.vTips.setVisibility(View.GONE);
                if (item.activationTime != null) {
                    holder.vTime.setText(Utils.SHORT_DATE_FORMATER.format(item.activationTime));
                }
                holder.vValidityLable.setText("使用有效期：");
                holder.vPublish.setVisibility(View.GONE);
                break;
            case 9:
                // State 9 matches state 3 except for the 使用有效期 validity label.
                holder.vNumberLable.setVisibility(View.GONE);
                holder.vNumber.setVisibility(View.GONE);
                // State 9 makes publish visible with the item as its tag and the listener, as state 3
                // does.
                holder.vPublish.setTag(item);
                holder.vPublish.setVisibility(View.VISIBLE);
                holder.vPublish.setOnClickListener(onClickListener);
                holder.vTimeLable.setText("购买日期");
                holder.vTime.setText(Utils.SHORT_DATE_FORMATER.format(item.createTime));
                holder.vValidityLable.setText("使用有效期：");
                holder.vTips.setVisibility(View.GONE);
                break;
            case 10:// 过期
                // State 10 has the same layout as state 2, with the tip 过期 in place of 自用.
                holder.vNumberLable.setVisibility(View.GONE);
                holder.vNumber.setVisibility(View.GONE);
                holder.vPublish.setVisibility(View.GONE);
                holder.vTips.setText("过期");
                holder.vTips.setVisibility(View.VISIBLE);
                holder.vTimeLable.setText("购买日期");
                holder.vTime.setText(Utils.SHORT_DATE_FORMATER.format(item.createTime));
                holder.vValidityLable.setText("使用有效期：");
                break;
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's own id, so an id stays tied to its item even when positions shift.
        return getItem(position).id;
    }

    /**
     * Caches the children of one row. One Holder is made per inflated row and reused on each
     * recycle; vPublish and vReceived are plain View because only their visibility, tag and
     * listener are used.
     */
    private class Holder {
        public ImageView vIcon;
        public TextView vTitle;
        public TextView vTimeLable;
        public TextView vTime;
        public TextView vNumberLable;
        public TextView vNumber;
        public TextView vValidityLable;
        public TextView vValidity;
        public View vPublish;
        public TextView vTips;
        public View vReceived;
    }
}
