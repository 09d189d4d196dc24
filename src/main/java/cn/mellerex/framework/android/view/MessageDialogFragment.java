/*
 * Builds a message dialog in code. newInstance puts the texts, message gravity and button
 * backgrounds in the arguments and keeps the listeners in fields; onCreateDialog makes an untitled
 * dialog with a transparent window, onCreateView builds the title, scrolling message and button
 * row from the arguments, and onStart fixes the width. A button click calls its own listener and
 * then dismisses, while back and other cancels go to the cancel listener.
 */
package cn.mellerex.framework.android.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 通用提示对话框：标题、内容和最多三个按钮。
 * The framework has no resources, so the view is built in code.
 */
public class MessageDialogFragment extends DialogFragment {

	/**
	 * Listeners live only in fields, not in the arguments Bundle. An instance the system recreates
	 * through the empty constructor has none, and its buttons just dismiss.
	 */
	private Button1ClickListener button1ClickListener;
	private Button2ClickListener button2ClickListener;
	private Button3ClickListener button3ClickListener;

	/**
	 * Called only on cancel; a button's dismissAllowingStateLoss dismisses without cancelling, so
	 * a click never reaches this listener.
	 */
	private DialogInterface.OnCancelListener onCancelListener;

	public MessageDialogFragment() {
		// DialogFragment需要一个空的构造方法
	}

	/**
	 * Pass null or "" as a label to leave its button out, and 0 as its background to use the
	 * slot's default colour.
	 */
	public static MessageDialogFragment newInstance(String title, String message, int messageGravity,
			String button1, int button1BgRes, Button1ClickListener button1ClickListener,
			String button2, int button2BgRes, Button2ClickListener button2ClickListener,
			String button3, int button3BgRes, Button3ClickListener button3ClickListener,
			DialogInterface.OnCancelListener cancelListener) {

		MessageDialogFragment mdf = new MessageDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("message", message);
		// Always stored, so the Gravity.CENTER default in initUI applies only to a missing key;
		// passing 0 gives Gravity.NO_GRAVITY, which TextView shows top-start.
		bundle.putInt("messageGravity", messageGravity);
		bundle.putString("button1", button1);
		bundle.putString("button2", button2);
		bundle.putString("button3", button3);
		bundle.putInt("button1BgRes", button1BgRes);
		bundle.putInt("button2BgRes", button2BgRes);
		bundle.putInt("button3BgRes", button3BgRes);
		mdf.setArguments(bundle);

		mdf.button1ClickListener = button1ClickListener;
		mdf.button2ClickListener = button2ClickListener;
		mdf.button3ClickListener = button3ClickListener;
		mdf.onCancelListener = cancelListener;

		return mdf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);

		return dialog;
	}

	/**
	 * The content is the fragment's own view, which DialogFragment puts into the dialog. Having a
	 * view is what lets isVisible() report true while the dialog shows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are read each time the view is made, so the content is rebuilt the same way
		// after recreation.
		return initUI(getArguments());
	}

	@Override
	public void onStart() {
		super.onStart();
		// After super.onStart has shown the dialog, the window is sized to 280 dp wide and as tall
		// as its content.
		getDialog().getWindow().setLayout(dip2px(280), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private View initUI(Bundle bundle) {

		String title = bundle.getString("title");
		String message = bundle.getString("message");
		int messageGravity = bundle.getInt("messageGravity", Gravity.CENTER);

		int padding = dip2px(16);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dip2px(8));
		layout.setBackgroundDrawable(bg);

		// 标题
		TextView vTitle = new TextView(getActivity());
		vTitle.setTextColor(Color.BLACK);
		vTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		vTitle.setTypeface(Typeface.DEFAULT_BOLD);
		vTitle.setGravity(Gravity.CENTER);
		vTitle.setPadding(0, 0, 0, padding / 2);
		// An empty title is hidden with GONE, so it takes no space and the message starts at the
		// top padding.
		vTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		vTitle.setText(title);
		layout.addView(vTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// 提示内容，过长时在对话框内滚动
		TextView vContent = new TextView(getActivity());
		vContent.setTextColor(Color.DKGRAY);
		vContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		vContent.setGravity(messageGravity);
		vContent.setText(message);
		ScrollView vContentScroll = new ScrollView(getActivity());
		vContentScroll.addView(vContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		vContentScroll.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		// Weight 1 lets the scroll view take only the height left after the title and buttons, so
		// a long message scrolls while the buttons stay on screen.
		layout.addView(vContentScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout vButtons = new LinearLayout(getActivity());
		vButtons.setOrientation(LinearLayout.HORIZONTAL);
		vButtons.setPadding(0, padding, 0, 0);
		layout.addView(vButtons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Buttons are added in slot order, each with its own default colour, so with no button 1
		// the button 2 sits leftmost.
		addButton(vButtons, bundle.getString("button1"), bundle.getInt("button1BgRes", 0),
				Color.parseColor("#0C8FD3"), 1);
		addButton(vButtons, bundle.getString("button2"), bundle.getInt("button2BgRes", 0),
				Color.parseColor("#9E9E9E"), 2);
		addButton(vButtons, bundle.getString("button3"), bundle.getInt("button3BgRes", 0),
				Color.parseColor("#FF8A00"), 3);
		// With no labels the row is hidden, so its 16 dp top padding leaves no gap.
		vButtons.setVisibility(vButtons.getChildCount() == 0 ? View.GONE : View.VISIBLE);

		return layout;
	}

	/**
	 * An empty or null label adds no button. A background resource id of 0 keeps the default
	 * colour. The listener runs first, and the dialog closes after every click whether or not a
	 * listener is set.
	 */
	private void addButton(LinearLayout vButtons, String text, int bgRes, int defaultColor, final int which) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		Button vButton = new Button(getActivity());
		vButton.setText(text);
		vButton.setTextColor(Color.WHITE);
		vButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Only a positive id is used as a resource; 0 or less selects defaultColor.
		if (bgRes > 0) {
			vButton.setBackgroundResource(bgRes);
		} else {
			vButton.setBackgroundColor(defaultColor);
		}
		vButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// which is fixed for each button when it is made, so each click reaches only its
				// own slot's listener.
				if (which == 1 && button1ClickListener != null) {
					button1ClickListener.onClick(MessageDialogFragment.this);
				} else if (which == 2 && button2ClickListener != null) {
					button2ClickListener.onClick(MessageDialogFragment.this);
				} else if (which == 3 && button3ClickListener != null) {
					button3ClickListener.onClick(MessageDialogFragment.this);
				}
				// Allowing state loss lets the click dismiss even after the host has saved its
				// state.
				dismissAllowingStateLoss();
			}
		});
		// Zero width with weight 1 splits the row equally: three buttons in the 248 dp inside a
		// 280 dp dialog, less two 8 dp gaps, are about 77 dp each.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dip2px(40), 1);
		if (vButtons.getChildCount() > 0) {
			// Only buttons after the first get the gap, so the row starts flush at the left
			// padding.
			lp.leftMargin = dip2px(8);
		}
		vButtons.addView(vButton, lp);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Forwards cancels such as the back key; an instance recreated without a listener just
		// closes.
		if (onCancelListener != null) {
			onCancelListener.onCancel(dialog);
		}
	}

	/**
	 * Committing with state loss lets show be called after the host has saved its state without
	 * throwing. The added fragment may then be missing after a restore.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}

	private int dip2px(float dip) {
		// The cast truncates, e.g. 40 dp at density 1.33 is 53.2, so 53 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}

	/**
	 * Three separate listener types, one per slot, so the compiler keeps a button-1 listener out
	 * of another slot's parameter.
	 */
	public interface Button1ClickListener {
		void onClick(MessageDialogFragment dialog);
	}

	public interface Button2ClickListener {
		void onClick(MessageDialogFragment dialog);
	}

	public interface Button3ClickListener {
		void onClick(MessageDialogFragment dialog);
	}
}
