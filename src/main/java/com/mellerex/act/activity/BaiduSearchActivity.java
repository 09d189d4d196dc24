/*
 * Shows a search box plus two keyword sets fetched through BaiduSearchKeyDataProvider: hot terms
 * in a NoScrollListView, and tappable terms that wrap row by row inside moveLayout. onCreate
 * records screen density and width for the wrapping and builds the ua parameter. initUI wires the
 * views and starts the fetch, and onDataResponse fills hotList and moveList and draws them. Typing
 * a term, tapping a listed term or tapping a wrapped term all end in gotoSearch, which opens
 * WebViewHolderAcitvity on a mobile search URL.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.framework.android.view.NoScrollListView;

import com.mellerex.act.R;
import com.mellerex.act.adapter.BaiduSearchAdapter;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.BaiduSearchKeyDataProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 百度搜索
 */
public class BaiduSearchActivity extends BaseActionBarActivity<Result<JSONArray>> implements View.OnClickListener
{
	public static final String baiduTradeId = "1010483d";// 百度交易号
	@ViewItem(clickable = true, id = R.id.search)
	private Button searchBtn;
	@ViewItem(id = R.id.editText)
	private EditText editText;

	/**
	 * Turns the 16 dp side allowance in getTextViewWidth into pixels; it stays 1.0 until onCreate
	 * reads the display.
	 */
	private float screenDensity = 1.0f;// 屏幕密度
	private int screenWidth;// 屏幕宽度

	/**
	 * Built once in onCreate from screen size and device brand and model, e.g. a 1080x1920 screen
	 * gives "bd_1080_1920_" followed by brand+model, and sent as the ua query parameter.
	 */
	private String uaParam;

	@ViewItem(id = R.id.layout_move)
	private LinearLayout moveLayout;// 动态关键词布局
	@ViewItem(id = R.id.item_list, clickable = false)
	private NoScrollListView listView;// 静态关键词datalist
	private LayoutInflater inflater;

	private BaiduSearchAdapter searchAdapter;
	private BaiduSearchKeyDataProvider baiduKeyDataProvider;
	/**
	 * Terms for the wrapping rows; filled only by onDataResponse.
	 */
	private List<String> moveList = new ArrayList<String>();
	/**
	 * Shared with searchAdapter from initUI on, so terms added here show after
	 * notifyDataSetChanged.
	 */
	private List<String> hotList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_search_layout);

		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenDensity = dm.density;
		screenWidth = dm.widthPixels;

		String dimension = dm.widthPixels + "_" + dm.heightPixels;
		String brandModel = Build.BRAND + Build.MODEL;
		uaParam = "bd_" + dimension + "_" + brandModel;
	}

	@Override
	public void initUI()
	{
		inflater = LayoutInflater.from(this);
		// listenrer handles taps on the adapter's rows and searches with the text of any tapped
		// TextView.
		searchAdapter = new BaiduSearchAdapter(this, listenrer);

		searchAdapter.setDataList(hotList);
		listView.setAdapter(searchAdapter);

		searchBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String text = editText.getText().toString();
				// Empty input starts no search.
				if (!Utils.isEmpty(text))
				{
					gotoSearch(text);
				}
			}
		});
		baiduKeyDataProvider = new BaiduSearchKeyDataProvider(this);
		// The provider must exist before initData calls it; the progress dialog that initData
		// opens is closed in onDataResponse or onError.
		initData();

	}

	public void initData()
	{
		baiduKeyDataProvider.getBaiDuKey(this);
		showProgressDialog("");
	}

	public void gotoSearch(String text)
	{
		// 关键词作为url参数需要编码
		String word = text;
		try
		{
			// Encoding makes spaces, & and non-ASCII text fit in the query string; UTF-8 is a
			// charset every Java runtime supports, so the fallback to the raw text is not expected
			// to run.
			word = URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		String url = "http://m.baidu.com/s?from=" + baiduTradeId + "&ua=" + uaParam + "&word=" + word;
		Intent it = new Intent(this, WebViewHolderAcitvity.class);
		it.putExtra(Consts.ParamKey.URL, url);
		it.putExtra("title", "百度搜索");
		startActivity(it);
	}

	@Override
	public void onDataResponse(String dataKey, int result, Result<JSONArray> data)
	{
		// Dismissed before the key check so the dialog closes on any response.
		dismissProgressDialog();
		switch (dataKey)
		{
			case BaiduSearchKeyDataProvider.DATA_KEY_GET_BAIDU_KEY:
				// 1 marks success; otherwise the server's desc text is shown and no keywords are
				// drawn.
				if (result == 1)
				{
					JSONArray jsonArr = null;
					try {
						// Element 0 of the response array carries the hot terms and element 1 the
						// wrapped terms, each as a "value" array of strings. A JSONException stops
						// reading, but terms added before it stay and are still drawn below.
						jsonArr = data.data.getJSONObject(0).getJSONArray("value");
						for (int i = 0; i < jsonArr.length(); i++)
						{
							hotList.add(jsonArr.getString(i));
						}
						jsonArr = data.data.getJSONObject(1).getJSONArray("value");
						for (int i = 0; i < jsonArr.length(); i++)
						{
							moveList.add(jsonArr.getString(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					initTextView();
					searchAdapter.setDataList(hotList);
					searchAdapter.notifyDataSetChanged();
				}
				else
				{
					showToast(data.desc);
				}

				break;
		}
	}

	@Override
	public void onError(String dataKey, Throwable e)
	{
		super.onError(dataKey, e);
		showToast("请求出错，请联系管理员");
		dismissProgressDialog();
	}

	// 绘制关键词
	private void initTextView()
	{
		// Greedy row fill: with screenWidth 720 and term widths 300, 300, 200, the first two share
		// a row (600); 600+200 exceeds 720, so the third opens a new row and rowWidth restarts at
		// 200.
		int rowWidth = 0;
		// 从左到右，不够一行添加一个横向linearlayout，每个linearlayout就是一行
		LinearLayout lineLayout = createLinearLayout();
		moveLayout.addView(lineLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		for (int i = 0; i < moveList.size(); i++)
		{
			TextView tv = createTextView(moveList.get(i));
			int w = getTextViewWidth(tv);
			if (rowWidth + w <= screenWidth)
			{// 不换行
				// getRootView returns the top of the inflated keyword layout, so the whole item,
				// not just its TextView, joins the row.
				lineLayout.addView(tv.getRootView());
				rowWidth = rowWidth + w;
			}
			else
			{// 换行
				lineLayout = createLinearLayout();
				moveLayout.addView(lineLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				lineLayout.addView(tv.getRootView());
				rowWidth = w;
			}
		}

	}

	// 横向linearlayout
	private LinearLayout createLinearLayout()
	{
		LinearLayout lineLayout = new LinearLayout(this);
		lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return lineLayout;
	}

	// 生成一个文本
	private TextView createTextView(String text)
	{
		// Inflated with no parent so the item can go into whichever row has room; the TextView's
		// click reaches this activity's onClick under R.id.textview.
		View v = inflater.inflate(R.layout.baidu_search_move_keyword, null); 
		TextView tv = (TextView) v.findViewById(R.id.textview);
		tv.setOnClickListener(this);
		tv.setText(text);
		return tv;
	}

	private int getTextViewWidth(TextView v)
	{
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(v.getTextSize());
		float f = p.measureText(v.getText().toString());
		// Adds 16 dp of side space to the measured text, e.g. text measuring 40 px at density 2.0
		// gives 40 + 32 = 72 px.
		f = f + screenDensity * 16;
		return (int) f;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.search:
				String text = editText.getText().toString();
				if (!Utils.isEmpty(text))
				{
					gotoSearch(text);
				}
				break;
			case R.id.textview:
				// Wrapped terms arrive here and use their own text as the search word.
				gotoSearch(((TextView) v).getText().toString());
				break;
		}
	}

	private View.OnClickListener listenrer = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v instanceof TextView)
			{
				gotoSearch(((TextView) v).getText().toString());
			}
		}

	};

}
