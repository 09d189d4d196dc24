/*
 * Shows one category of gifts in a grid and runs the exchange flow for whichever gift is tapped.
 * The title and list come from the constructor, or from the saved state when the system recreates
 * the fragment. onCreateView finds the views and calls initUI, which fills the adapter, creates
 * both data providers and registers a receiver that redraws the balance header; onDestroy
 * unregisters it. A tap stores the gift in the shared info field and opens a dialog; confirming
 * either asks for a verification image first or sends the exchange at once. Replies come back to
 * onDataResponse by data key, and that method reads info, so a tap must come before any exchange
 * reply.
 */
package com.mellerex.act.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.R;
import com.mellerex.act.adapter.MyGiftAdapter;
import com.mellerex.act.bean.GiftInfo;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.MyGiftDataProvider;
import com.mellerex.act.data.provider.YzmDataProvider;
import com.mellerex.act.view.GiftExchangeDialog;
import com.mellerex.act.view.YzmDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The title and gift list reach this fragment through its constructor, and come back from the
 * saved state when the system makes it anew; this annotation silences the lint rule about
 * fragments with non-default constructors.
 */
@SuppressLint("ValidFragment")
public class GiftExchangFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {
    /**
     * Created in initUI; its exchange replies return to onDataResponse under
     * DATA_KEY_ECAHANGE_GIFT.
     */
    protected MyGiftDataProvider dataProvider;
    /**
     * Used only for gifts whose isNeedCheckCode is set, to fetch the image shown in YzmDialog.
     */
    private YzmDataProvider yzmDataProvider;

    /**
     * onCreateView also looks this view up with findViewById and sets the item listener itself.
     */
    @ViewItem(id = R.id.main_gridview, itemClickable = true)
    protected GridView gridView;

    protected MyGiftAdapter giftAdapter;

    /**
     * Grid positions index straight into this list in onItemClick, so adapter data and this list
     * must stay the same object.
     */
    protected List<GiftInfo> giftList = new ArrayList<GiftInfo>();

    @ViewItem(id = R.id.textView)
    protected TextView headTextView;

    private String title;

    /**
     * The gift from the last tap; the confirm callbacks, the verification callback and the
     * exchange reply all read it.
     */
    private GiftInfo info;

    /**
     * The receiver registered in initUI listens for this action and for REFRESH_FEIBI, and redraws
     * the header on either.
     */
    public static final String INTEGAL_CHANGE_ACTION = "cn.mellerex.act.integalChanger";

    /**
     * The system makes the fragment anew with this one after a rotation or a restart; onCreate
     * gives it back what onSaveInstanceState kept.
     */
    public GiftExchangFragment() {
    }

    public GiftExchangFragment(String title, List<GiftInfo> list) {
        this.giftList = list;
        this.title = title;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only set when the system recreates the fragment; on first creation the constructor
        // values stay as they are.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            giftList = (List<GiftInfo>) savedInstanceState.getSerializable("giftList");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        // Copied into an ArrayList because putSerializable needs a Serializable and the list
        // handed in may be any List implementation.
        outState.putSerializable("giftList", new ArrayList<GiftInfo>(giftList));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_flow, null);
        gridView = (GridView) view.findViewById(R.id.main_gridview);
        gridView.setOnItemClickListener(this);

        headTextView = (TextView) view.findViewById(R.id.textView);
        // initUI sets the header text and the grid adapter, so both views must be found before it
        // runs.
        initUI();
        return view;
    }

    @Override
    public void initUI() {
        // The balance is formatted into a string resource and parsed as HTML so the markup in that
        // resource renders.
        headTextView.setText(Html.fromHtml(getActivity().getResources().getString(R.string.feibei_sum, spu.getIntegral())));
        giftAdapter = new MyGiftAdapter(getActivity(), 1);
        giftAdapter.setData(giftList);

        gridView.setAdapter(giftAdapter);

        dataProvider = new MyGiftDataProvider(getActivity());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTEGAL_CHANGE_ACTION);
        intentFilter.addAction(Consts.Action.REFRESH_FEIBI);
        // Registered on the host activity, not the fragment, so onDestroy must unregister it
        // through getActivity().
        getActivity().registerReceiver(integalChangeListener, intentFilter);

        yzmDataProvider = new YzmDataProvider(getActivity());
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(integalChangeListener);
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDataResponse(String dataKey, int result, Object data) {
        // Every reply closes the progress dialog first, whichever request it answers.
        dismissProgressDialog();
        Result<List<GiftInfo>> r;
        List<GiftInfo> list = null;
        switch (dataKey) {
            case MyGiftDataProvider.DATA_KEY_GET_GIFT:
                // 数据请求成功
                if (result == 1) {
                    r = (Result<List<GiftInfo>>) data;
                    list = r.data;
                    // Only gifts of giftType 1 or 2 are appended to giftList; all others are
                    // dropped.
                    for (GiftInfo info : list) {
                        if (info.giftType == 1
                                || info.giftType == 2) {
                            giftList.add(info);
                        }
                    }

                    giftAdapter.setData(giftList);
                    giftAdapter.notifyDataSetChanged();
                    // The check is on the raw reply size, not the filtered count: three items all
                    // of type 3 add nothing to the grid and show no toast.
                    if (list.size() == 0) {
                        showToast("暂无数据");
                    }
                } else {
                    showToast("暂无数据");
                }
                break;
            case MyGiftDataProvider.DATA_KEY_ECAHANGE_GIFT:
                // 兑换礼品
                Result<Integer> er = (Result<Integer>) data;
                String tip = "";
                // The server's desc is the message by default, on failure as well as success.
                String otherTip = er.desc;
                if (result == 1) {
                    if (Utils.isEmpty(otherTip)) {
                        otherTip = "恭喜您兑换成功，请在我的礼品中查看激活";
                    }

                    int type = er.data;
                    // Type 7 replaces any message with the wifi-time text and also broadcasts a
                    // wifi remaining-time refresh.
                    if (type == 7) {
                        otherTip = "恭喜您兑换成功,请到一键联网页面查看剩余wifi时长";
                        // 刷新wifi剩余时长
                        getActivity().sendBroadcast(new Intent(Consts.Action.REFRESH_WIFI_LEFTTIME));
                    }

                    // 刷新飞币
                    getActivity().sendBroadcast(new Intent(Consts.Action.REFRESH_FEIBI));
                    // 兑换成功刷新数据
                    headTextView.setText(Html.fromHtml(getActivity().getResources().getString(R.string.feibei_sum, spu.getIntegral())));
                    // The host activity is finished before MyGiftActivity opens, so after a
                    // success the user lands on that list.
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), MyGiftActivity.class));
                }
                // Reached on failure too, so every exchange reply shows this dialog; a
                // giftIntegral of 50 gives "-50" in the corner.
                String right_top_message = "-" + info.giftIntegral;
                GiftExchangeDialog dialog = GiftExchangeDialog.newInstance(tip, otherTip, right_top_message, "", 0, null, "确定", R.drawable.button_blue_bg, null);
                dialog.show(getFragmentManager(), "GiftExchangeDialog");
                break;
            case YzmDataProvider.DATA_KEY_GET_VERIFY_CODE:
                // 获取验证码
                dismissProgressDialog();
                Result<String> verifyCodeResult = (Result<String>) data;

                // On failure nothing is shown beyond the closed progress dialog.
                if (result == 1) {
                    // 刷新图片
                    String url = verifyCodeResult.data + "?" + System.currentTimeMillis();
                    YzmDialog yzmDialog = YzmDialog.newInstance(url, "确定", new YzmDialog.Button1ClickListener() {

                        @Override
                        public void onClick(YzmDialog dialogFragment, String text) {
                            // Same parameters as the direct exchange in onItemClick, plus the
                            // answer typed into the dialog; LinkedHashMap keeps them in insertion
                            // order.
                            Map<String, String> paramsMap = new LinkedHashMap<String, String>();
                            paramsMap.put("phoneNum", spu.getMobile());
                            paramsMap.put("allPrize.id", info.giftId + "");
                            paramsMap.put("data", info.giftType + "");

                            paramsMap.put("verifyAnswer", text);

                            // The reply returns to onDataResponse under the path key.
                            dataProvider.activitonGift(MyGiftDataProvider.DATA_KEY_ECAHANGE_GIFT, paramsMap,
                                    GiftExchangFragment.this);
                            showProgressDialog();
                        }
                    }, "取消", null);

                    yzmDialog.show(getFragmentManager(), "YzmDialog");
                }

                break;
        }
    }

    @Override
    public void onError(String dataKey, Throwable e) {
        super.onError(dataKey, e);
        // Any failed request, exchange or list or verification, shows this same toast and closes
        // the progress dialog.
        showToast("请求出错，请联系管理员");
        dismissProgressDialog();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Saved in the field because the dialog callbacks and the later reply run after this
        // method returns.
        info = giftList.get(position);
        //先飞币是否充足 不充足给出充值提示
        String tip = "";
        String button1 = "取消";
        String button2 = "继续";
        String right_top_message = "-" + info.giftIntegral;
        // A balance of 120 with giftIntegral 100 opens the confirm dialog; a balance of 80 takes
        // the else branch instead.
        if (spu.getIntegral() >= info.giftIntegral) {
            // 如果有后台返回的提示信息则用后台返回的
            String otherTip = "";
            if (Utils.isEmpty(info.tips)) {
                otherTip = getResources().getString(R.string.dailog_gift_exchange_content, info.giftIntegral, info.giftName);
            } else {
                otherTip = info.tips;
            }
            GiftExchangeDialog.Button2ClickListener btn2Click = new GiftExchangeDialog.Button2ClickListener() {

                @Override
                public void onClick(GiftExchangeDialog dialogFragment) {
                    // This path sends nothing yet: the verification reply opens YzmDialog, and
                    // only its confirm button sends the exchange.
                    if (info.isNeedCheckCode) {
                        showProgressDialog();
                        yzmDataProvider.getVerifyCode(GiftExchangFragment.this);
                    } else {
                        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
                        paramsMap.put("phoneNum", spu.getMobile());
                        paramsMap.put("allPrize.id", info.giftId + "");
                        paramsMap.put("data", info.giftType + "");

                        dataProvider.activitonGift(MyGiftDataProvider.DATA_KEY_ECAHANGE_GIFT, paramsMap,
                                GiftExchangFragment.this);
                        showProgressDialog();
                    }
                }
            };

            GiftExchangeDialog dialog = GiftExchangeDialog.newInstance(title, otherTip, right_top_message, button1, R.drawable.button_gray_bg, null, button2, R.drawable.button_blue_bg, btn2Click);
            dialog.show(getFragmentManager(), "GiftExchangeDialog");
        } else {
            tip = "您的飞币不足";
            button1 = "";
            button2 = "确定";
            // The empty first button and null listeners make this dialog notice-only; no request
            // is sent.
            GiftExchangeDialog dialog = GiftExchangeDialog.newInstance(title, tip, right_top_message, button1, 0, null, button2, R.drawable.button_blue_bg, null);
            dialog.show(getFragmentManager(), "GiftExchangeDialog");
        }

    }

    /**
     * Kept in one field so that initUI registers, and onDestroy unregisters, the same instance.
     */
    private IntegalChangeListener integalChangeListener = new IntegalChangeListener();

    /**
     * 监听积分变化的广播接收器
     *
     */
    private class IntegalChangeListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the balance again on each broadcast rather than taking it from the intent.
            headTextView.setText(Html.fromHtml(getActivity().getResources().getString(R.string.feibei_sum, spu.getIntegral())));
        }

    }
}
