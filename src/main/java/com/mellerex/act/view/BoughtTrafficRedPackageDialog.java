/*
 * Shows a cancelable dialog for a traffic red package the user has already bought. The dialog is
 * built from the package that newInstance stores in the fragment arguments. onCreateDialog
 * inflates the layout and hands the view and arguments to initUI. initUI writes the feibi amount
 * into the tip text, hides the publish and present rows when the package was not created in the
 * current calendar month, and sends taps on all four action views to onClick. onClick passes the
 * dialog and the tapped view to the caller's listener, which then decides whether to dismiss; with
 * no listener the tap just closes the dialog.
 */
package com.mellerex.act.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellerex.act.R;
import com.mellerex.act.bean.TrafficRedPackage;

import java.util.Calendar;

public class BoughtTrafficRedPackageDialog extends DialogFragment implements View.OnClickListener {
    private OnClickListener onClickListener;
    private DialogInterface.OnCancelListener onCancelListener;

    /**
     * Create the dialog through this factory, not the bare constructor, because initUI reads the
     * package from the arguments bundle under the "trafficRedPackage" key.
     */
    public static BoughtTrafficRedPackageDialog newInstance(TrafficRedPackage trafficRedPackage,
            OnClickListener onClickListener) {
        BoughtTrafficRedPackageDialog mdf = new BoughtTrafficRedPackageDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("trafficRedPackage", trafficRedPackage);
        mdf.setArguments(bundle);
        // The listener is kept in a field, not in the arguments bundle. When the fragment is
        // recreated from saved state, only the package in the bundle comes back, and a tap then
        // only closes the dialog.
        mdf.onClickListener = onClickListener;
        return mdf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_bought_traffic_red_package, null, false);
        // initUI runs on the freshly inflated tree before it becomes the dialog's content, so its
        // findViewById lookups go through that view rather than through the dialog.
        initUI(view, getArguments());
        dialog.setContentView(view);
        // A transparent window background lets only the inflated layout's own shapes show around
        // the content.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);

        dialog.setOnCancelListener(onCancelListener);
        return dialog;
    }

    private void initUI(View view, Bundle bundle) {
        TextView vRedeemedTips = (TextView) view.findViewById(R.id.redeem_tips);
        View vActive = view.findViewById(R.id.active);
        View vPublish = view.findViewById(R.id.publish);
        View vPresent = view.findViewById(R.id.present);
        View vRedeem = view.findViewById(R.id.redeem);

        TrafficRedPackage trafficRedPackage = (TrafficRedPackage) bundle.getSerializable("trafficRedPackage");
        // The layout text must contain the literal placeholder {feibi}. For example, with feibi 30
        // it becomes "30"; if the placeholder is absent, the text stays as it is.
        vRedeemedTips.setText(vRedeemedTips.getText().toString().replace("{feibi}",
                String.valueOf(trafficRedPackage.feibi)));
        Calendar today = Calendar.getInstance();
        Calendar createDate = Calendar.getInstance();
        createDate.setTime(trafficRedPackage.createTime);
        // Year and month are compared separately. A package created in March of last year, viewed
        // this March, has equal months but different years, so the rows are still hidden.
        if (today.get(Calendar.YEAR) != createDate.get(Calendar.YEAR)
                || today.get(Calendar.MONTH) != createDate.get(Calendar.MONTH)) {
            // 非本月已购流量包，屏蔽月发布和月赠送按钮
            ((ViewGroup) vPublish.getParent()).setVisibility(View.GONE);
            ((ViewGroup) vPresent.getParent()).setVisibility(View.GONE);
        }

        // All four views share one handler; the callback receives the tapped view so the listener
        // can tell them apart by id.
        vActive.setOnClickListener(this);
        vPublish.setOnClickListener(this);
        vPresent.setOnClickListener(this);
        vRedeem.setOnClickListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (onCancelListener != null)
            onCancelListener.onCancel(dialog);
    }

    @Override
    public void onClick(View view) {
        // With a listener set, the dialog is not dismissed here; the listener has to dismiss it
        // itself.
        if (onClickListener != null) {
            onClickListener.onClick(this, view);
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing with state loss allowed lets show be called after the host has saved its
        // state without throwing, though the add is then not part of the saved state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * The dialog is passed in so the listener can dismiss it after handling the tap.
     */
    public interface OnClickListener {
        public void onClick(BoughtTrafficRedPackageDialog bTRPDialog, View view);
    }
}
