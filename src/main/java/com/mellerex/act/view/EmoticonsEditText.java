/*
 * Shows comma-terminated segments of the text as image chips instead of plain text. Whenever
 * setText receives non-empty text, replace scans it for segments that end in a comma and covers
 * each one with an ImageSpan. The span's bitmap comes from getTextBitmap, which draws the segment
 * in white on a filled rounded rectangle. Each drawn chip is kept in the shared map, so a repeated
 * segment reuses the same Bitmap.
 */
package com.mellerex.act.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定表情
 */
public class EmoticonsEditText extends EditText {

	public final static int SEND_REMOTE_IMAGE = 100;
	public final static int SEND_LOCAL_IMAGE = 101;

	/**
	 * Cache from segment text to its drawn chip. Entries are only added, so a chip keeps the text
	 * size and line height it had when it was first drawn.
	 */
	public Map<String, Bitmap> map = new HashMap<String, Bitmap>();

	public EmoticonsEditText(Context context) {
		super(context);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null or empty text skips the span scan and is set as is.
		if (!TextUtils.isEmpty(text)) {
			// 将替换后的内容设置到EditText中
			super.setText(replace(text), type);
		} else {
			super.setText(text, type);
		}
	}

	/**
	 * Spans are set on a SpannableStringBuilder copy and cover only st..ed, so each comma stays as
	 * plain text and any text after the last comma gets no span. For "ab,cd,ef", "ab" (0..2) and
	 * "cd" (3..5) become images and "ef" stays text. If any exception is thrown, the input is
	 * returned unchanged.
	 */
	private CharSequence replace(CharSequence text) {
		CharSequence temp = text;
		try {
			int st = 0;

			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			temp = builder;
			int ed = text.toString().indexOf(",", st);

			// The loop ends at the first empty segment (a leading comma, or ",,"), because ed then
			// equals st.
			while (ed > st) {
				String key = text.subSequence(st, ed).toString();

				// 如果表情被找到
				Bitmap bitmap = getTextBitmap(key);
				if (bitmap != null) {
					ImageSpan imageSpan = new ImageSpan(getContext(), bitmap);
					builder.setSpan(imageSpan, st, ed, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				st = ed + 1;
				ed = text.toString().indexOf(",", st);
			}
		} catch (Exception e) {
			temp = text;
		}
		return temp;
	}

	/*
	 * 获取图片
	 */
	public Bitmap getTextBitmap(String key) {
		Bitmap bm;
		// Cache hit: the same Bitmap instance is returned for an equal key.
		if (map.get(key) != null) {
			bm = map.get(key);
		} else {

			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setTextSize(getTextSize());
			p.setColor(Color.WHITE);
			float width = p.measureText(key);

			// Example size: a measured width of 40.6 is truncated to 40, giving a bitmap 70 px
			// wide and getLineHeight()+12 px tall.
			bm = Bitmap.createBitmap((int) width + 30, getLineHeight() + 12, Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bm);
			
			Paint rectP = new Paint();
			rectP.setStyle(Paint.Style.FILL);
			rectP.setColor(Color.parseColor("#109BD3"));
			
			RectF r = new RectF();
		      // The fill spans x from 5 to width-10 (5..60 for a 70 px bitmap), which leaves a gap
		      // on each side. The text starts at x=10 with its baseline 12 px above the bottom.
		      r.set(5F, 0.0F, bm.getWidth() - 10F, bm.getHeight());
			
		      canvasTemp.drawColor(Color.TRANSPARENT);
		      canvasTemp.drawRoundRect(r, 8F, 8F, rectP);
			canvasTemp.drawText(key, 10, bm.getHeight() - 12, p);
			canvasTemp.save();
			map.put(key, bm);
		}
		return bm;
	}
}
