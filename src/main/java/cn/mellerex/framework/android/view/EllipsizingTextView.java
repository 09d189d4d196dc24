/*
 * TextView that always ellipsizes at the end and keeps doing so after setMaxLines changes the line
 * limit.
 */
package cn.mellerex.framework.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 多行省略的TextView：超出最大行数时在最后一行末尾显示"…"，文字可以是Spanned（如Html.fromHtml）。
 * 运行中调用setMaxLines展开或收起时会重新省略。
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context) {
		super(context);
		// Each constructor sets the ellipsis, so views made in code and from XML behave the same.
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	@Override
	public void setMaxLines(int maxLines) {
		// The limit is set first so the layout rebuilt below uses it.
		super.setMaxLines(maxLines);
		// TextView keeps its old layout when only the line limit changes; switching the ellipsis
		// off and on again makes it build a new one with the new limit.
		setEllipsize(null);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
