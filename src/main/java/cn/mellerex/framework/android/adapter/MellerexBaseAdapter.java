/*
 * Backs a BaseAdapter with a list of items, answering count, item and id from it, and gives
 * subclasses a context, a LayoutInflater made from it and the shared ImageLoader for building rows
 * in getView.
 */
package cn.mellerex.framework.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list adapter over a List of items. Subclasses write getView. setData does not notify;
 * callers call notifyDataSetChanged themselves.
 */
public abstract class MellerexBaseAdapter<T> extends BaseAdapter {

	protected Context context;

	protected LayoutInflater inflater;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Starts as an empty list; setData stores the caller's list itself, so later changes to that
	 * list show once notifyDataSetChanged is called.
	 */
	private List<T> data = new ArrayList<T>();

	public MellerexBaseAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public List<T> getData() {
		return data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setData(null) shows no rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, e.g. row 3 has id 3.
		return position;
	}
}
