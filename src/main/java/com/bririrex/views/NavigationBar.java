/*
 * Builds a three-slot title bar (left, center, right) by inflating the navi_bar layout into itself
 * and keeping references to an image view and a text view in each slot. The text and image setters
 * for a slot show one of its two views and hide the other, so each slot shows either a label or an
 * icon. All six views share one click handler, which reports a tap on either view of a slot to a
 * single OnNavigationBarClickListener. The setXView methods swap in any custom view by emptying
 * that slot's container layout.
 */
package com.bririrex.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririrex.xiaokebao.R;

/**
 * Every constructor runs initView, so the child view fields are set before any public setter can
 * be called.
 */
public class NavigationBar extends RelativeLayout {
	ImageView leftImageView;
	ImageView centerImageView;
	ImageView rightImageView;
	TextView leftTextView;
	TextView centerTextView;
	TextView rightTextView;
	/**
	 * May stay null; taps made while it is null are ignored.
	 */
	OnNavigationBarClickListener navigationBarClickListener;

	public interface OnNavigationBarClickListener {
		void onLeftClick(View view);

		void onCenterClick(View view);

		void onRightClick(View view);
	}

	public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NavigationBar(Context context) {
		super(context);
		initView(context);
	}

	void initView(Context context) {
		// Attaching to this (third argument true) makes the layout's views children of the bar,
		// which is why findViewById on this can find them right after.
		LayoutInflater.from(context).inflate(R.layout.navi_bar, this, true);
		leftTextView = (TextView) findViewById(R.id.left_tv);
		centerTextView = (TextView) findViewById(R.id.center_tv);
		rightTextView = (TextView) findViewById(R.id.right_tv);
		leftImageView = (ImageView) findViewById(R.id.left_img);
		centerImageView = (ImageView) findViewById(R.id.center_img);
		rightImageView = (ImageView) findViewById(R.id.right_img);
		initClickListener();
	}

	void initClickListener() {
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each slot's image id and text id share a case, so both views of one slot trigger
				// the same callback.
				if (navigationBarClickListener != null)
					switch (v.getId()) {
					case R.id.left_img:
					case R.id.left_tv:
						// The bar itself is passed rather than the tapped child, so a listener
						// cannot tell the image from the text of a slot.
						navigationBarClickListener.onLeftClick(NavigationBar.this);
						break;
					case R.id.right_tv:
					case R.id.right_img:
						navigationBarClickListener.onRightClick(NavigationBar.this);
						break;
					case R.id.center_tv:
					case R.id.center_img:
						navigationBarClickListener.onCenterClick(NavigationBar.this);
						break;
					}
			}
		};
		// The same listener object serves all six views; the switch on the view id in onClick
		// tells them apart.
		leftImageView.setOnClickListener(onClickListener);
		leftTextView.setOnClickListener(onClickListener);
		centerImageView.setOnClickListener(onClickListener);
		centerTextView.setOnClickListener(onClickListener);
		rightTextView.setOnClickListener(onClickListener);
		rightImageView.setOnClickListener(onClickListener);
	}

	public void setOnNavigationBarClickListener(OnNavigationBarClickListener l) {
		this.navigationBarClickListener = l;
	}

	public void setLeftText(CharSequence txt) {
		// The image is hidden with GONE rather than INVISIBLE, so it takes no space while the text
		// shows; the image setters do the reverse.
		leftImageView.setVisibility(GONE);
		leftTextView.setVisibility(VISIBLE);
		leftTextView.setText(txt);
	}

	public void setLeftText(int res) {
		// Resolves the string resource and reuses the CharSequence overload, so both overloads
		// toggle visibility the same way.
		setLeftText(getResources().getText(res));
	}

	public void setLeftImage(Bitmap bmp) {
		leftImageView.setVisibility(VISIBLE);
		leftImageView.setImageBitmap(bmp);
		leftTextView.setVisibility(GONE);
	}

	public void setLeftImage(int res) {
		leftImageView.setVisibility(VISIBLE);
		leftImageView.setImageResource(res);
		leftTextView.setVisibility(GONE);
	}

	public TextView getCenterTextView() {
		return centerTextView;
	}

	public ImageView getCenterImageView() {
		return centerImageView;
	}

	public void setCenterText(CharSequence txt) {
		centerImageView.setVisibility(GONE);
		centerTextView.setVisibility(VISIBLE);
		centerTextView.setText(txt);
	}

	public void setCenterText(int res) {
		setCenterText(getResources().getText(res));
	}

	public void setCenterImage(int res) {
		centerImageView.setVisibility(VISIBLE);
		centerImageView.setImageResource(res);
		centerTextView.setVisibility(GONE);
	}

	public void setRightText(CharSequence txt) {
		rightImageView.setVisibility(GONE);
		rightTextView.setVisibility(VISIBLE);
		rightTextView.setText(txt);
	}

	public TextView getLeftTextView() {
		return leftTextView;
	}

	public TextView getRightTextView() {
		return rightTextView;
	}

	public void setRightText(int res) {
		setRightText(getResources().getText(res));
	}

	public void setRightImage(int res) {
		rightImageView.setVisibility(VISIBLE);
		rightImageView.setImageResource(res);
		rightTextView.setVisibility(GONE);
	}

	public void setLeftView(View view) {
		// Every child of the left container is removed before the new view is added, so calling
		// this twice leaves only the second view.
		ViewGroup vg = (ViewGroup) this.findViewById(R.id.left_layout);
		vg.removeAllViews();
		vg.addView(view);

	}

	public void setCenterView(View view) {
		ViewGroup vg = (ViewGroup) this.findViewById(R.id.center_layout);
		vg.removeAllViews();
		vg.addView(view);
	}

	public void setRightView(View view) {
		ViewGroup vg = (ViewGroup) this.findViewById(R.id.right_layout);
		vg.removeAllViews();
		vg.addView(view);
	}
}
