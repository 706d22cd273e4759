/*
 * Draws a grid as a vertical LinearLayout. Each row is a horizontal LinearLayout of equal-width
 * TextView cells, and setup rebuilds all rows when the size changes. Cell accessors take the row
 * child first, then the column child inside it. Borders are painted over the children in
 * dispatchDraw.
 */
package com.bririrex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririrex.xiaokebao.R;

public class ExcelLayout extends LinearLayout {
	/**
	 * With 0 columns, each row has no cells. Rows default to one.
	 */
	int columns = 0;
	int rows = 1;
	Paint borderPaint;
	/**
	 * A textColor of 0 means the cells keep their default text color.
	 */
	int textPadding = 10, textColor = 0, borderColor;
	
	public ExcelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExcelLayout);
		columns = a.getInt(R.styleable.ExcelLayout_columns, 0);
		rows = a.getInt(R.styleable.ExcelLayout_rows, 1);
		textColor = a.getColor(R.styleable.ExcelLayout_textColor, 0);
		borderColor = a.getColor(R.styleable.ExcelLayout_borderColor, Color.DKGRAY);
		a.recycle();
		
		init(context);
	}
	
	public ExcelLayout(Context context) {
		super(context);
		
		borderColor = Color.DKGRAY;
		init(context);
	}
	
	void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		
		setWillNotDraw(false);
		
		borderPaint = new Paint();
		// The border color comes from XML or defaults to dark gray. The lines are 2 px wide.
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(2);
		
		setup();
	}
	
	void setup() {
		// Rebuilding drops all cells, so any text, colors or backgrounds set earlier are lost.
		removeAllViews();
		for (int i = 0; i < rows; ++i) {
			addView(generateRow(columns));
		}
	}
	
	public void setRowsAndColumns(int rows, int columns) {
		// Only a real size change rebuilds, so calling again with the same size keeps the content.
		if (this.rows != rows || this.columns != columns) {
			this.rows = rows;
			this.columns = columns;
			setup();
		}
	}
	
	LinearLayout generateRow(int columns) {
		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		for (int i = 0; i < columns; ++i)
			ll.addView(generateCell());
		
		ll.setLayoutParams(generateDefaultLayoutParams());
		
		return ll;
	}
	
	TextView generateCell() {
		TextView tv = new TextView(getContext());
		
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(textPadding, textPadding, textPadding, textPadding);
		// Zero width with weight 1 splits the row width equally among the cells.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		tv.setLayoutParams(params);
		
		// Placeholder text remains until setCellText replaces it.
		tv.setText("ExcelLayout");
		
		if (textColor != 0) {
			tv.setTextColor(textColor);
		}
		
		return tv;
	}

	public void setBackground(int row, int resId) {
		getChildAt(row)
				.setBackgroundResource(resId);
	}
	
	public void setCellBackground(int row, int column, int resId) {
		getCell(row, column)
				.setBackgroundResource(resId);
	}
	
	public void setBackgroundColor(int row, int color) {
		getChildAt(row)
				.setBackgroundColor(color);
	}

	public void setCellBackgroundColor(int row, int column, int color) {
		getCell(row, column)
				.setBackgroundColor(color);
	}

	public void setTextColor(int row, int column, int color) {
		getCell(row, column)
				.setTextColor(color);
	}

	public void setTextColor(int row, int color) {
		for (int i = 0; i < columns; ++i) {
			setTextColor(row, i, color);
		}
	}
	
	public TextView getCell(int row, int column) {
		// Row and column must index existing children. Otherwise getChildAt returns null and the
		// call fails.
		return (TextView) ((LinearLayout) getChildAt(row)).getChildAt(column);
	}
	
	/**
	 * Fills columns 0 to text.length-1, so the array may not be longer than the number of columns.
	 */
	public void setCellText(int row, CharSequence[] text) {
		for (int i = 0; i < text.length; ++i) {
			setCellText(row, i, text[i]);
		}
	}
	
	public void setCellText(int row, int[] text) {
		for (int i = 0; i < text.length; ++i) {
			setCellText(row, i, text[i]);
		}
	}
	
	public void setCellText(int row, int column, CharSequence text) {
		getCell(row, column).setText(text);
	}
	
	public void setCellText(int row, int column, int text) {
		getCell(row, column).setText(text);
	}
	
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Borders are drawn after the children, so they lie on top of cell backgrounds.
		super.dispatchDraw(canvas);
		
		drawBorder(canvas);
	}
	
	void drawBorder(Canvas canvas) {
		drawHorizontalLines(canvas);
		drawVerticalLines(canvas);
	}
	
	void drawHorizontalLines(Canvas canvas) {
		// Draws the top edge, then a line under each row at its running height. Rows 40 and 60 px
		// tall give lines at 0, 40 and 100.
		canvas.drawLine(0, 0, getWidth(), 0, borderPaint);
		int top = 0;
		for (int i = 0; i < getChildCount(); ++i) {
			View v = getChildAt(i);
			canvas.drawLine(0, top + v.getHeight(),
					getWidth(), top + v.getHeight(), borderPaint);
			top += v.getHeight();
		}
	}
	
	void drawVerticalLines(Canvas canvas) {
		// no columns yet: only the right edge is drawn
		int width = columns > 0 ? getWidth() / columns : 0;
		
		for (int i = 0; i < columns; ++i) {
			// Lines go at multiples of width / columns. A width of 300 with 3 columns gives 0, 100
			// and 200, plus the right edge at 300.
			canvas.drawLine(i * width, 0, i * width, getHeight(), borderPaint);
		}
		canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), borderPaint);
	}
}
