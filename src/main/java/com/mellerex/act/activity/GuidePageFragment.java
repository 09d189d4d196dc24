/*
 * One guide page: a background image and an optional enter button whose tap opens the same
 * destinations as GuideActivity's swipe. The image resource, action and button flag come from the
 * constructor, or from the saved state when the system recreates the page. onPause and onResume
 * report the page to Umeng analytics.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellerex.act.R;
import com.mellerex.act.common.Consts;
import com.umeng.analytics.MobclickAgent;

public class GuidePageFragment extends Fragment {
    private View view;

    private int guideImgRes;

    private String action;

    /**
     * Only pages built with true show the enter button; others hide it with GONE, so it takes no
     * space.
     */
    private boolean isShowEnterBtn = false;

    /**
     * The system makes a page anew with this one after a rotation or a restart; onCreate gives it
     * back what onSaveInstanceState kept.
     */
    public GuidePageFragment() {
    }

    public GuidePageFragment(String action, int guideImgRes, boolean isShowEnterBtn) {
        super();
        this.guideImgRes = guideImgRes;
        this.action = action;
        this.isShowEnterBtn = isShowEnterBtn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only set when recreated by the system; otherwise the constructor values stand.
        if (savedInstanceState != null) {
            guideImgRes = savedInstanceState.getInt("guideImgRes");
            action = savedInstanceState.getString("action");
            isShowEnterBtn = savedInstanceState.getBoolean("isShowEnterBtn");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("guideImgRes", guideImgRes);
        outState.putString("action", action);
        outState.putBoolean("isShowEnterBtn", isShowEnterBtn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing the container but false lets the layout params apply without adding the view
        // twice.
        view = inflater.inflate(R.layout.fragment_guide_page, container, false);
        view.findViewById(R.id.guide).setBackgroundResource(guideImgRes);
        view.findViewById(R.id.enter).setVisibility(isShowEnterBtn ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent;
                // 判断是 第一次登录(登录后 自动返回) 或是 从程序入口进入
                if ("login".equals(action)) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    // Extras come from this fragment's arguments, not the activity's intent; when
                    // none were set, LoginActivity starts without extras.
                    if (getArguments() != null) {
                        intent.putExtras(getArguments());
                    }
                } else {
                    intent = new Intent(getActivity(), MainActivity.class);
                    intent.setAction(HomepageFragment.class.getName());
                    intent.putExtra(Consts.ParamKey.SELECTED_ITEM, R.id.homepage);
                }

                // The host activity is finished first, so the guide is not left on the back stack.
                getActivity().finish();
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        // Analytics are paused before super.onPause, and resumed before super.onResume.
        MobclickAgent.onPause(getActivity());
        super.onPause();

    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(getActivity());
        super.onResume();
    }

}
