/*
 * A LinearLayout for the calling ad window that inflates window_calling_ad into itself, then lets
 * AnnotationHandler bind the @ViewItem fields to views in that layout by their ids. Callers fill
 * it through setData with an image URL, a name and a phone number. The image is loaded through the
 * shared ImageLoader singleton.
 */
package com.mellerex.act.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.AnnotationHandler;
import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.R;
import com.mellerex.act.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CallingAdPopWindow extends LinearLayout implements AnnotationHandler.AnnotationHandleable {
    static final String TAG = CallingAdPopWindow.class.getSimpleName();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    public SharedPreferencesUtil spu;
    @ViewItem(id = R.id.ad)
    private ImageView vAd;
    @ViewItem(id = R.id.name)
    private TextView vName;
    @ViewItem(id = R.id.phone_number)
    private TextView vPhoneNumber;

    public CallingAdPopWindow(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CallingAdPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Both constructors call this after storing context, because spu and the inflater need it.
     * Inflation must come before handleAnnotation so the annotated ids exist when the fields are
     * bound.
     */
    private void init() {
        spu = SharedPreferencesUtil.getInstance(context);
        // Passing this with attachToRoot true makes this layout the direct parent of the inflated
        // views.
        LayoutInflater.from(context).inflate(R.layout.window_calling_ad, this, true);
        AnnotationHandler.handleAnnotation(this);
    }

    public void setData(String imageUrl, String name, String phoneNumber) {
        // The ImageLoader fetches and sets the image asynchronously, so the ad can appear after
        // setData returns.
        imageLoader.displayImage(imageUrl, vAd);
        vName.setText(name);
        vPhoneNumber.setText(phoneNumber);
        // Only the name view hides when its text is empty; the phone number view stays visible
        // even if its text is empty.
        vName.setVisibility(Utils.isEmpty(name) ? View.GONE : View.VISIBLE);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };
}
