/*
 * Lists traffic products in a grid and runs what follows a purchase: confirming an order, then
 * activating, redeeming, gifting or publishing the bought red package. Clicks on the rule text and
 * buy buttons go to onClick, and server requests go through TrafficRedPackageDataProvider with
 * this fragment as callback. Replies come back in onDataResponse or onError, keyed by action. The
 * package returned by a successful order is kept in curOperatingTrafficRedPackage, and the later
 * redeem, present, publish and share steps all read it. So an order must succeed before any of
 * those steps.
 */
package com.mellerex.act.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.PhoneUtils;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.framework.android.view.MessageDialogFragment;
import cn.mellerex.framework.android.view.NoScrollGridView;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.R;
import com.mellerex.act.adapter.TrafficProductListAdapter;
import com.mellerex.act.bean.TrafficProduct;
import com.mellerex.act.bean.TrafficRedPackage;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.TrafficRedPackageDataProvider;
import com.mellerex.act.data.provider.UserClickDataProvider;
import com.mellerex.act.utils.ShareHelpUtil;
import com.mellerex.act.view.BoughtTrafficRedPackageDialog;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 流量专栏
 */
public class TrafficProductListFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Grid whose adapter is built in initUI and given new data by setTrafficProductList.
	 */
	@ViewItem(id = R.id.list)
	private NoScrollGridView vList;
	/**
	 * Rule text from online config. isShowAllRule tracks whether it is collapsed to two lines or
	 * expanded.
	 */
	@ViewItem(id = R.id.rule, clickable = true)
	private TextView vRule;

	/**
	 * Request code for the contact picker started from the present button; onActivityResult
	 * matches on it.
	 */
	private final int REQUEST_CODE_PICK_PHONE_NUMBER = 1;
	private ShareHelpUtil shareUtil;
	/**
	 * What codes for the handler: COLLAPSE_DESC shrinks the rule text and EXPANS_DESC expands it.
	 */
	private final int COLLAPSE_DESC = 1;
	private final int EXPANS_DESC = 2;
	/**
	 * Starts empty rather than null, so initUI can pass it to the adapter even when the
	 * no-argument constructor was used.
	 */
	private List<TrafficProduct> trafficProducts = new ArrayList<TrafficProduct>();
	/**
	 * Sum of monthCount over every product in trafficProducts; any value above zero switches the
	 * order confirmation to the "more" title and content strings.
	 */
	private int monthCount = 0;
	private TrafficRedPackageDataProvider trafficRedPackageDataProvider;
	private UserClickDataProvider userClickDataProvider;
	/**
	 * Set only by a successful order reply. Later dialog buttons, the publish share and the
	 * contact-picker gift all read its id, so they assume an order has already succeeded.
	 */
	private TrafficRedPackage curOperatingTrafficRedPackage;
	private TrafficProductListAdapter trafficProductListAdapter;
	private boolean isShowAllRule = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment. Each
	 * message sets the rule's maximum line count and the flag together, keeping the two in step.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case COLLAPSE_DESC:
				{
					vRule.setMaxLines(2);
					isShowAllRule = false;
				}
					break;
				case EXPANS_DESC:
				{
					// 1000 lines serves as "no limit" for the rule text.
					vRule.setMaxLines(1000);
					isShowAllRule = true;
				}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		return setContentView(R.layout.fragment_traffic_product_list, inflater, container, savedInstanceState);
	}

	public TrafficProductListFragment()
	{
		super();
	}

	/**
	 * Takes the product list and adds up each product's monthCount. For example, products with 2
	 * and 0 give monthCount 2.
	 */
	public TrafficProductListFragment(List<TrafficProduct> trafficProducts)
	{
		super();
		this.trafficProducts = trafficProducts;
		for (TrafficProduct t : trafficProducts)
		// 总数
		{
			monthCount += t.monthCount;
		}

	}

	/**
	 * The share helper and both data providers must exist before any click, because onClick and
	 * the dialog buttons call them directly. The rule HTML is read from the online config key
	 * traffic_product_rule_content. The adapter gets this fragment as its listener, so buy clicks
	 * land in onClick.
	 */
	@Override
	public void initUI()
	{
		shareUtil = new ShareHelpUtil(getActivity());
		shareUtil.initSharePlats();
		trafficRedPackageDataProvider = new TrafficRedPackageDataProvider(getActivity());
		userClickDataProvider = new UserClickDataProvider(getActivity());

		vRule.setText(Html.fromHtml(OnlineConfigAgent.getInstance().getConfigParams(getActivity(),
				"traffic_product_rule_content")));

		trafficProductListAdapter = new TrafficProductListAdapter(getActivity(), this);
		trafficProductListAdapter.setData(trafficProducts);
		vList.setAdapter(trafficProductListAdapter);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.rule:
				// Picks the message from the current flag, so each tap flips between two lines and
				// the full text.
				if (!isShowAllRule)
				{
					handler.sendEmptyMessage(EXPANS_DESC);
				}
				else
				{
					handler.sendEmptyMessage(COLLAPSE_DESC);
				}
				break;
			case R.id.buy:
				// Records the click under id 162 before anything else, even if the user later
				// cancels.
				userClickDataProvider.addClick(162, null);
				// The buy view's tag is expected to hold its TrafficProduct; the cast fails if it
				// holds anything else.
				final TrafficProduct trafficProduct = (TrafficProduct) v.getTag();
				final List<int[]> subProductList = trafficProduct.subProduct;
				// 所有子红包的总张数
				int subTotalCount = 0;
				int index = 0;
				String[] subProductNameArr = new String[subProductList.size()];
				// Each int[] is read as {megabytes, count}. For example, {100,2} and {50,3} give
				// the names "100MB×2" and "50MB×3", and subTotalCount is 5.
				for (int[] p : subProductList)
				{
					subProductNameArr[index++] = "" + p[0] + "MB×" + p[1];
					subTotalCount += p[1];
				}
				String confirmTitle = getString(R.string.traffic_product_order_confirm_title);
				if (monthCount > 0)
				{
					confirmTitle = getString(R.string.traffic_product_order_more_confirm_title);
				}
				String confirmContent = getString(R.string.traffic_product_order_confirm_content);
				if (monthCount > 0)
				{
					confirmContent = getString(R.string.traffic_product_order_more_confirm_content);
				}
				// Every placeholder is replaced in both content and title, so either template may
				// use any of them. The sub list is joined with "、".
				confirmContent = confirmContent
						.replace("{month_count}", String.valueOf(monthCount))
						.replace("{price}", trafficProduct.price)
						.replace("{size}", String.valueOf(trafficProduct.size))
						.replace("{sub_count}", String.valueOf(subTotalCount))
						.replace("{sub_list}", Utils.array2String(subProductNameArr, "、"));

				confirmTitle = confirmTitle
						.replace("{month_count}", String.valueOf(monthCount))
						.replace("{price}", trafficProduct.price)
						.replace("{size}", String.valueOf(trafficProduct.size))
						.replace("{sub_count}", String.valueOf(subTotalCount))
						.replace("{sub_list}", Utils.array2String(subProductNameArr, "、"));

				// Confirming shows a progress dialog and orders with the user's mobile and the
				// product id. The reply is handled under DATA_KEY_ORDER_TRAFFIC_PRODUCT in
				// onDataResponse or onError, and both dismiss the progress dialog.
				this.showMessageDialog(confirmTitle, confirmContent, Gravity.TOP | Gravity.LEFT, "确认",
						R.color.dialog_confirm, new MessageDialogFragment.Button1ClickListener()
						{
							@Override
							public void onClick(MessageDialogFragment messageDialog)
							{
								showProgressDialog("请求加载中。");
								trafficRedPackageDataProvider.orderTrafficProduct(spu.getMobile(), trafficProduct.id,
										TrafficProductListFragment.this);
							}

						}, "取消", R.color.dialog_cancel, null);
				break;
		}
	}

	/**
	 * Sends the activation request with mode 1. Type 5 goes to the whole-package call, type 6 to
	 * the sub-package call, and other types send nothing.
	 */
	private void activite(final TrafficRedPackage trafficRedPackage)
	{
		Calendar today = Calendar.getInstance();
		Calendar valid = Calendar.getInstance();
		valid.setTime(trafficRedPackage.validTime);
		if (false && today.get(Calendar.MONTH) != valid.get(Calendar.MONTH))
		{
			showMessageDialog("温馨提示", "请选择流量红包的生效时间", "本月", R.color.dialog_confirm,
					new MessageDialogFragment.Button1ClickListener()
			{
				@Override
				public void onClick(MessageDialogFragment messageDialog)
				{
					if (trafficRedPackage.type == 5)
					{
						trafficRedPackageDataProvider.activiteWholeTrafficRedPackage(spu.getMobile(),
								trafficRedPackage.id, 1, TrafficProductListFragment.this);
					}
					else if (trafficRedPackage.type == 6)
					{
						trafficRedPackageDataProvider.activiteSubTrafficRedPackage(spu.getMobile(),
								trafficRedPackage.id, 1, TrafficProductListFragment.this);
					}
				}
			}, "下月", R.color.dialog_confirm, new MessageDialogFragment.Button2ClickListener()
			{

				@Override
				public void onClick(MessageDialogFragment messageDialog)
				{
					if (trafficRedPackage.type == 5)
					{
						trafficRedPackageDataProvider.activiteWholeTrafficRedPackage(spu.getMobile(),
								trafficRedPackage.id, 3, TrafficProductListFragment.this);
					}
					else if (trafficRedPackage.type == 6)
					{
						trafficRedPackageDataProvider.activiteSubTrafficRedPackage(spu.getMobile(),
								trafficRedPackage.id, 3, TrafficProductListFragment.this);
					}
				}
			}, "取消", R.color.dialog_cancel, null);
		}
		else
		{
			if (trafficRedPackage.type == 5)
			{
				trafficRedPackageDataProvider.activiteWholeTrafficRedPackage(spu.getMobile(), trafficRedPackage.id, 1,
						TrafficProductListFragment.this);
			}
			else if (trafficRedPackage.type == 6)
			{
				trafficRedPackageDataProvider.activiteSubTrafficRedPackage(spu.getMobile(), trafficRedPackage.id, 1,
						TrafficProductListFragment.this);
			}
		}

	}

	/**
	 * The stated expiry is the last day of next month. For example, from Jan 31, adding a month
	 * lands on the last day of February, and that stays the date; from Mar 15 it moves to Apr 15
	 * and then Apr 30.
	 */
	private void showActivityConfirm(final TrafficRedPackage trafficRedPackage, final DialogFragment dialogFragment)
	{
		Calendar validTime = Calendar.getInstance();
		validTime.add(Calendar.MONTH, 1);
		validTime.set(Calendar.DAY_OF_MONTH, validTime.getActualMaximum(Calendar.DATE));
		showMessageDialog("温馨提示", "您确认使用" + trafficRedPackage.name + "流量红包？流量使用有效期到"
				+ Utils.SHORT_DATE_FORMATER.format(validTime.getTime()) + "。", "确认",
				R.color.dialog_confirm, new MessageDialogFragment.Button1ClickListener()
				{
					@Override
					public void onClick(MessageDialogFragment dialog)
					{
						// Closes both the bought-package dialog and this confirmation before the
						// progress dialog, so only the progress dialog stays visible while
						// activation runs.
						dialogFragment.dismiss();
						dialog.dismiss();
						showProgressDialog();

						activite(trafficRedPackage);
					}
				}, "取消", R.color.dialog_cancel, null);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onDataResponse(String action, int resultCode, Object data)
	{
		// A switch on a String needs Java 7 or later. Casts below assume the provider sends the
		// Result type that matches each action.
		switch (action)
		{
			// Activation, redemption and presenting share this handling. resultCode 1 means success,
			// and every outcome shows the server's desc text.
			case TrafficRedPackageDataProvider.DATA_KEY_ACTIVITE_WHOLE_TRAFFIC_RED_PACKAGE:
			case TrafficRedPackageDataProvider.DATA_KEY_ACTIVITE_SUB_TRAFFIC_RED_PACKAGE:
			case TrafficRedPackageDataProvider.DATA_KEY_REDEEM_SUB_TRAFFIC_RED_PACKAGE:
			case TrafficRedPackageDataProvider.DATA_KEY_PRESENT_SUB_TRAFFIC_RED_PACKAGE:
			{
				dismissProgressDialog();
				final Result<String> result = (Result<String>) data;
				switch (resultCode)
				{
					case 1:
					{
						showMessageDialog("温馨提示", result.desc, "确定", R.color.dialog_confirm, null);
						// The refresh only happens when the host is TrafficRedPackageActivity;
						// under other hosts the change shows only through the RELOAD_FEIBI
						// broadcast.
						if (getActivity() instanceof TrafficRedPackageActivity)
						{
							((TrafficRedPackageActivity) getActivity()).refreshMyTrafficRedPackage();
						}

						getActivity().sendBroadcast(new Intent(Consts.Action.RELOAD_FEIBI));
					}
						break;
					default:
						showMessageDialog("温馨提示", result.desc, "确定", R.color.dialog_confirm, null);
						break;

				}

			}
				break;
			// On success, result.data is the share URL. It fills {url} in the share_content
			// template alongside the user's mobile and is passed with the current package id to
			// the share helper.
			case TrafficRedPackageDataProvider.DATA_KEY_PUBLISH_WHOLE_TRAFFIC_RED_PACKAGE:
			{
				dismissProgressDialog();
				final Result<String> result = (Result<String>) data;
				switch (resultCode)
				{
					case 1:
					{
						String content = OnlineConfigAgent.getInstance().getConfigParams(getActivity(),
								"traffic_red_package_share_content");
						content = content.replace("{mobile}", spu.getMobile());
						content = content.replace("{url}", result.data);

						shareUtil.shareContent("流量红包", R.drawable.ic_traffic_red_package_share_logo, content,
								2, String.valueOf(curOperatingTrafficRedPackage.id),
								result.data, null);

						if (getActivity() instanceof TrafficRedPackageActivity)
						{
							((TrafficRedPackageActivity) getActivity()).refreshMyTrafficRedPackage();
						}
					}
						break;
					default:
						// On failure only the server message is shown, and nothing is shared.
						showMessageDialog("温馨提示", result.desc, "确定", R.color.dialog_confirm, null);
						break;
				}
			}
				break;
			// A successful order stores the returned package and broadcasts RELOAD_MEDAL_INFO. It
			// then opens the bought-package dialog, whose four buttons lead to activate, redeem,
			// present or publish.
			case TrafficRedPackageDataProvider.DATA_KEY_ORDER_TRAFFIC_PRODUCT:
			{
				dismissProgressDialog();
				final Result<TrafficRedPackage> result = (Result<TrafficRedPackage>) data;
				switch (resultCode)
				{
					case 1:
					{
						curOperatingTrafficRedPackage = result.data;

						getActivity().sendBroadcast(new Intent(Consts.Action.RELOAD_MEDAL_INFO));

						BoughtTrafficRedPackageDialog boughtTrafficRedPackageDialog = BoughtTrafficRedPackageDialog
								.newInstance(curOperatingTrafficRedPackage, new BoughtTrafficRedPackageDialog.OnClickListener()
								{
									@Override
									public void onClick(final BoughtTrafficRedPackageDialog dialogFragment, View view)
									{
										switch (view.getId())
										{
											case R.id.active:
											{
												// Activation goes through the expiry confirmation,
												// which closes this dialog only once the user
												// confirms.
												showActivityConfirm(curOperatingTrafficRedPackage, dialogFragment);
												break;
											}
											case R.id.redeem:
											{
												// Shows the package's feibi amount. Confirming
												// closes the dialog with state loss allowed and
												// sends the redeem request, whose reply shares the
												// success path of activation.
												showMessageDialog("温馨提示", "确定要兑换成"
														+ curOperatingTrafficRedPackage.feibi + "飞币吗？", "确定",
														R.color.dialog_confirm, new MessageDialogFragment.Button1ClickListener()
														{
															@Override
															public void onClick(MessageDialogFragment messageDialog)
															{
																dialogFragment.dismissAllowingStateLoss();
																showProgressDialog();
																trafficRedPackageDataProvider
																		.redeemSubTrafficRedPackage(
																				spu.getMobile(),
																				curOperatingTrafficRedPackage.id,
																				TrafficProductListFragment.this);
															}
														}, "取消", R.color.dialog_cancel, null);
												break;
											}

											case R.id.present:
											{
												// Closes the dialog first, then opens the phone
												// contacts picker; the chosen number is handled in
												// onActivityResult.
												dialogFragment.dismissAllowingStateLoss();
												Intent intent = new Intent(Intent.ACTION_PICK,
														ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
												getActivity().startActivityForResult(intent,
														REQUEST_CODE_PICK_PHONE_NUMBER);
												break;
											}
											case R.id.publish:
											{
												// Warns that a published package can no longer be
												// activated by the user, then sends the publish
												// request. A successful reply starts the share flow.
												showMessageDialog("温馨提示", "红包发布后将无法自行激活使用。", "确认",
														R.color.dialog_confirm, new MessageDialogFragment.Button1ClickListener()
														{
															@Override
															public void onClick(MessageDialogFragment messageDialog)
															{
																dialogFragment.dismissAllowingStateLoss();
																showProgressDialog();
																trafficRedPackageDataProvider
																		.publishWholeTrafficRedPackage(spu.getMobile(),
																				curOperatingTrafficRedPackage.id,
																				TrafficProductListFragment.this);
															}
														}, "取消", R.color.dialog_cancel, null);
												break;
											}
										}

									}
								});
						// Shown through the child fragment manager, so it belongs to this fragment
						// rather than the activity.
						boughtTrafficRedPackageDialog.show(getChildFragmentManager(), "boughtTrafficRedPackageDialog");

						// Reloads both the product list and the user's packages, since the order
						// changes both.
						if (getActivity() instanceof TrafficRedPackageActivity)
						{
							((TrafficRedPackageActivity) getActivity()).refreshTrafficProduct();
							((TrafficRedPackageActivity) getActivity()).refreshMyTrafficRedPackage();
						}

						break;
					}
					default:
						showMessageDialog("温馨提示", result.desc, "确定", R.color.dialog_confirm, null);
						break;
				}
			}
				break;
			default:
				break;
		}

	}

	@Override
	public void onError(String action, Throwable e)
	{
		dismissProgressDialog();

		switch (action)
		{

			case TrafficRedPackageDataProvider.DATA_KEY_ORDER_TRAFFIC_PRODUCT:
			{
				// A connect or socket timeout does not prove the order failed, so the user is told
				// to check the bought list later instead of being shown an error.
				if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException)
				{
					showMessageDialog("温馨提示", "网络不给力啊，购买结果请稍后留意流量红包-我的红包-已购买专栏查询购买结果。", "确定",
							R.color.dialog_confirm, null);
				}
				else
				{
					showMessageDialog("温馨提示", "订购失败，请稍候再试，失败原因：" + e.getMessage(), "确定",
							R.color.dialog_confirm, null);
				}
				dismissProgressDialog();

			}
				break;

			// Publish errors always show the exception message, with no timeout case.
			case TrafficRedPackageDataProvider.DATA_KEY_PUBLISH_WHOLE_TRAFFIC_RED_PACKAGE:
			{
				showMessageDialog("温馨提示", "发布失败，请稍候再试，失败原因：" + e.getMessage(), "确定",
						R.color.dialog_confirm, null);
				dismissProgressDialog();

			}
				break;

			case TrafficRedPackageDataProvider.DATA_KEY_ACTIVITE_WHOLE_TRAFFIC_RED_PACKAGE:
			case TrafficRedPackageDataProvider.DATA_KEY_ACTIVITE_SUB_TRAFFIC_RED_PACKAGE:
			{
				if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException)
				{
					showMessageDialog("温馨提示", "网络不给力啊，激活结果请稍后留意流量红包-我的红包-已激活专栏查询激活结果。", "确定",
							R.color.dialog_confirm, null);
				}
				else
				{
					showMessageDialog("温馨提示", "激活失败，请稍候再试，失败原因：" + e.getMessage(), "确定",
							R.color.dialog_confirm, null);
				}
				dismissProgressDialog();

			}
				break;
			// Other actions, such as redeem and present, only dismiss the progress dialog and show
			// no message.
			default:
				dismissProgressDialog();
				break;
		}

	}

	/**
	 * Resets monthCount before summing, so repeated calls do not pile up totals. Without an
	 * adapter yet, it builds one on the application context; initUI still builds its own from
	 * trafficProducts.
	 */
	public void setTrafficProductList(List<TrafficProduct> trafficProducts)
	{
		this.trafficProducts = trafficProducts;
		monthCount = 0;
		for (TrafficProduct t : trafficProducts)
		// 总数
		{
			monthCount += t.monthCount;
		}

		if (trafficProductListAdapter == null)
		{
			trafficProductListAdapter = new TrafficProductListAdapter(LittleOneApplication.getInstance()
					.getBaseContext(), this);
		}
		trafficProductListAdapter.setData(trafficProducts);
		trafficProductListAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles only the contact-picker code; any other request code is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_CODE_PICK_PHONE_NUMBER:
			{
				Log.d(TAG, "resultCode=" + resultCode);
				if (resultCode == Activity.RESULT_OK)
				{
					Uri contactData = data.getData();
					ContentResolver cr = getActivity().getContentResolver();
					// Asks for just the display name and number of the picked contact, read below
					// by column index 0 and 1.
					Cursor cursor = cr.query(contactData, new String[]
					{ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
							null, null, null);
					cursor.moveToFirst();
					final String name = cursor.getString(0);
					// Removes plus signs, parentheses, spaces and hyphens, so "(010) 123-4567"
					// becomes "0101234567".
					final String mobile = cursor.getString(1).replaceAll("[+\\(\\) \\-]+", "");
					cursor.close();

					// Only a getMobileSP result of 1 leads to the gift confirmation; any other
					// result shows a refusal dialog. Confirming sends the user's mobile, the
					// picked number and the current package id.
					if (PhoneUtils.getMobileSP(mobile) == 1)
					{
						showMessageDialog("温馨提示", "您确定要把该流量红包赠送给【" + name + "(" + mobile + ")】吗？",
								Gravity.LEFT, "确定", R.color.dialog_confirm, new MessageDialogFragment.Button1ClickListener()
								{
									@Override
									public void onClick(MessageDialogFragment messageDialog)
									{
										trafficRedPackageDataProvider.presentSubTrafficRedPackage(spu.getMobile(),
												mobile, curOperatingTrafficRedPackage.id, TrafficProductListFragment.this);
									}
								}, "取消", R.color.dialog_cancel, null);
					}
					else
					{
						showMessageDialog("温馨提示", "流量红包只能赠送给北京电信的用户哦。", Gravity.LEFT, "确定",
								R.color.dialog_confirm, null);
					}
				}
			}
				break;
		}
	}
}
