/*
 * Offers share channels in a list dialog. The last item opens SmsShareActivity with the content,
 * id and type. Every other item posts through the Umeng service to the matching SHARE_MEDIA and
 * reports the outcome to the optional callback. initSharePlats must run before shareContent,
 * because the dialog items and the channel lookup both read the arrays it fills.
 */
package com.mellerex.act.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.activity.SmsShareActivity;
import com.mellerex.act.common.Consts;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;

/**
 * 分享工具：弹出分享渠道选择框，短信分享打开SmsShareActivity，其他渠道通过友盟分享
 * 
 */
public class ShareHelpUtil {
	private Context context;
	/** 友盟分享 */
	private UMSocialService mController;
	/** 友盟分享渠道，顺序与platNames前几项一致 */
	private SHARE_MEDIA[] plats;
	/** 选择框中的渠道名称，最后一项为短信 */
	private String[] platNames;

	public ShareHelpUtil(Context context) {
		this.context = context;
		// One Umeng service per helper, obtained by this descriptor; every share from this helper
		// goes through it.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	/**
	 * 初始化分享渠道
	 */
	public void initSharePlats() {
		// Positions 0-3 of platNames map to these entries. Position 4, the SMS item, has no entry,
		// which is how it is recognised.
		plats = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.YIXIN };
		platNames = new String[] { "微信好友", "微信朋友圈", "新浪微博", "易信", "短信" };
	}

	/**
	 * 分享文字内容
	 * 
	 * @param content 分享内容
	 * @param type 分享类型，短信分享时上报
	 * @param contentId 分享内容id，短信分享时上报
	 * @param cb 分享结果回调，可以为null
	 */
	public void shareContent(String content, int type, String contentId, ShareResultCallBack cb) {
		// Text-only share: no title, so the default is shown, and no image or link.
		shareContent(null, 0, content, type, contentId, null, cb);
	}

	/**
	 * 分享内容
	 * 
	 * @param title 标题，显示在选择框上
	 * @param imageRes 分享图片资源，0表示没有图片
	 * @param content 分享内容
	 * @param type 分享类型，短信分享时上报（0应用 1消息 2流量红包 11-13勋章）
	 * @param contentId 分享内容id，短信分享时上报
	 * @param url 分享链接
	 * @param cb 分享结果回调，可以为null；短信分享的结果由SmsShareActivity处理，不回调
	 */
	public void shareContent(String title, final int imageRes, final String content, final int type, final String contentId,
			final String url, final ShareResultCallBack cb) {
		new AlertDialog.Builder(context).setTitle(Utils.isEmpty(title) ? "分享到" : title)
				.setItems(platNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Example: five names and four channels, so tapping position 4 gives which
						// == 4 == plats.length, which is SMS.
						if (which == plats.length) {
							// 短信分享
							Intent intent = new Intent(context, SmsShareActivity.class);
							intent.putExtra(Consts.ParamKey.SMS_SHARE_CONTENT, content);
							intent.putExtra(Consts.ParamKey.SMS_SHARE_CONTENT_ID, contentId);
							// The type travels as a string extra.
							intent.putExtra(Consts.ParamKey.SMS_SHARE_TYPE, String.valueOf(type));
							context.startActivity(intent);
						} else {
							mController.setShareContent(content);
							// Zero or a negative resource id means no image is attached.
							if (imageRes > 0) {
								mController.setShareMedia(new UMImage(context, imageRes));
							}
							if (!Utils.isEmpty(url)) {
								mController.setAppWebSite(url);
							}
							mController.postShare(context, plats[which], new SnsPostListener() {
								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(SHARE_MEDIA platform, int eCode) {
									// "1"表示分享成功，type为分享渠道
									if (cb != null) {
										// Any code other than success is reported as "0"; the
										// channel is reported as the platform's string form.
										cb.shareSuccessCallBack(eCode == StatusCode.ST_CODE_SUCCESSED ? "1" : "0", platform.toString());
									}
								}
							});
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 分享结果回调
	 */
	public interface ShareResultCallBack {
		/**
		 * @param state "1"表示分享成功
		 * @param type 分享渠道
		 */
		void shareSuccessCallBack(String state, String type);
	}
}
