/*
 * Draws an on/off slide switch: a background drawable (blue or gray) with a slipper bitmap drawn
 * at horizontal offset mOffsetX. Touches drag the slipper, and on release a SmoothScrollRunnable
 * moves it 50 px every 20 ms to whichever end is nearer. mLastState holds the checked state; a
 * drag reports a change to the listener only when it flips that state, while setCheckState jumps
 * the slipper without calling the listener. onDraw picks the background from mOffsetX alone, so it
 * switches color mid-drag as the slipper passes the middle of its track.
 */
package com.bririrex.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bririrex.xiaokebao.R;

public class SlipButton extends View {
	float mOffsetX;
	float mLastX;
	Bitmap mSlipper;
	Drawable mDrawableDisable;
	Drawable mDrawableEnable;
	OnCheckStateChangeListener mStateListener;
	SmoothScrollRunnable mSmoothScrollRunnable;
	boolean mLastState = false;

	public SlipButton(Context context) {
		super(context);
		mOffsetX = 0;
		init(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOffsetX = 0;
		init(context);
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mOffsetX = 0;
		init(context);
	}

	public void setCheckState(boolean checked) {
		if (mLastState != checked) {
			mLastState = checked;
			if (checked) {
				mOffsetX = getWidth() - mSlipper.getWidth();
			} else {
				mOffsetX = 0;
			}
			invalidate();
		}
	}

	public void setOnCheckStateChangeListener(OnCheckStateChangeListener l) {
		mStateListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; the view is always as big as the gray drawable, which
		// keeps getWidth in line with the intrinsic width used for the halfway test.
		setMeasuredDimension(mDrawableDisable.getIntrinsicWidth(), mDrawableDisable.getIntrinsicHeight());
	}

	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Cancels a snap still running, so the finger and the runnable do not both move the
			// slipper.
			if (mSmoothScrollRunnable != null) {
				this.removeCallbacks(mSmoothScrollRunnable);
			}
			mLastX = event.getX();
			// Centers the slipper under the finger; with a 50 px slipper and a touch at x = 40 the
			// offset is 40 - 25 = 15.
			mOffsetX = mLastX - mSlipper.getWidth() / 2;
			if (mOffsetX < 0) {
				mOffsetX = 0;
			}
			// Clamps to the right end of the track, getWidth minus the slipper width, where the
			// slipper sits flush with the right edge.
			if (mOffsetX > getWidth() - mSlipper.getWidth()) {
				mOffsetX = getWidth() - mSlipper.getWidth();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			mOffsetX = mOffsetX + event.getX() - mLastX;
			mLastX = event.getX();
			if (mOffsetX < 0) {
				mOffsetX = 0;
			}
			if (mOffsetX > getWidth() - mSlipper.getWidth()) {
				mOffsetX = getWidth() - mSlipper.getWidth();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			Log.d("view", mOffsetX + "width=" + (mDrawableDisable.getIntrinsicWidth() - mSlipper.getWidth()));
			// Integer halfway point of the track: with width 120 and slipper 50 the track is 70
			// and the threshold is 35, so release at 40 snaps right and at 35 snaps left.
			if (mOffsetX > (mDrawableDisable.getIntrinsicWidth() - mSlipper.getWidth()) / 2) {
				mSmoothScrollRunnable = new SmoothScrollRunnable(50);
				if (!mLastState && mStateListener != null) {
					mStateListener.onChanged(this, true);
					mLastState = true;
				}
			} else {
				mSmoothScrollRunnable = new SmoothScrollRunnable(-50);
				if (mLastState && mStateListener != null) {
					mStateListener.onChanged(this, false);
					mLastState = false;
				}
			}
			this.post(mSmoothScrollRunnable);
			break;
		}
		// Returning true for every action keeps the following MOVE and UP events coming to this
		// view.
		return true;
	}

	void init(Context context) {
		mSlipper = BitmapFactory.decodeResource(this.getResources(), R.drawable.slip_btn);
		mDrawableDisable = this.getResources().getDrawable(R.drawable.slip_gray);
		mDrawableEnable = this.getResources().getDrawable(R.drawable.slip_blue);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Same halfway test as on release, so the color shown while dragging matches the side the
		// slipper will snap to.
		if (mOffsetX > (mDrawableDisable.getIntrinsicWidth() - mSlipper.getWidth()) / 2) {
			mDrawableEnable.setBounds(0, 0, getWidth(), getHeight());
			mDrawableEnable.draw(canvas);
		} else {
			mDrawableDisable.setBounds(0, 0, getWidth(), getHeight());
			mDrawableDisable.draw(canvas);
		}
		// Centers the slipper vertically within the view's height.
		canvas.drawBitmap(mSlipper, mOffsetX, (getHeight() - mSlipper.getHeight()) / 2, null);
	}

	class SmoothScrollRunnable implements Runnable {
		int offset;

		public SmoothScrollRunnable(int offset) {
			this.offset = offset;
		}

		@Override
		public void run() {
			boolean stop = false;
			// Each step moves by offset (plus or minus 50); from 40 in a 70 px track one step
			// gives 90, which is clamped to 70 and ends the snap.
			mOffsetX = mOffsetX + offset;
			if (mOffsetX < 0) {
				mOffsetX = 0;
				stop = true;
			}
			if (mOffsetX > getWidth() - mSlipper.getWidth()) {
				mOffsetX = getWidth() - mSlipper.getWidth();
				stop = true;
			}
			invalidate();

			if (!stop) {
				// Reposts itself every 20 ms until a clamp hits an end.
				SlipButton.this.postDelayed(this, 20);
			}
		}

	}

	public interface OnCheckStateChangeListener {
		void onChanged(View view, boolean checked);
	}
}
