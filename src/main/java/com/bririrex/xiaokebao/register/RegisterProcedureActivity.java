/*
 * Base for the registration wizard screens. On init it registers the screen with the application
 * instance and draws a shared header: a screen-wide top image and a three-step indicator that
 * highlights the step each subclass returns from getStep.
 */
package com.bririrex.xiaokebao.register;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririrex.xiaokebao.EditableItemActivity;
import com.bririrex.xiaokebao.MyApplication;
import com.bririrex.xiaokebao.R;

public abstract class RegisterProcedureActivity extends EditableItemActivity {

	public final static int STEP_CHOOSE_ROLE = 0;
	public final static int STEP_PERSONAL_INFO = 1;
	public final static int STEP_RESUME_TEXT = 2;
	/**
	 * Shares index 2 with STEP_RESUME_TEXT; both pick the third header slot, whose label
	 * subclasses change through setOtherInfoText.
	 */
	public final static int STEP_COMPANY_INFO = 2;
	@Override
	protected void onInitView() {
		// Registers the screen with the application object, whose finishAll the company-info step
		// calls when registration ends.
		MyApplication.instance.addActivity(this);
		initHeader();
	}
	
	void initHeader(){
		setupTopImage();
		setupStep();
	}
	
	protected void setOtherInfoText(String text){
		((TextView)findViewById(R.id.company_info_tv)).setText(text);
	}
	
	void setupStep(){
		TextView[] textViews = new TextView[3];
		ImageView[] imageViews = new ImageView[3];
		textViews[0] = (TextView)findViewById(R.id.choose_role_tv);
		textViews[1] = (TextView)findViewById(R.id.personal_info_tv);
		textViews[2] = (TextView)findViewById(R.id.company_info_tv);
		
		imageViews[0] = (ImageView)findViewById(R.id.choose_role_step_img);
		imageViews[1] = (ImageView)findViewById(R.id.personal_info_step_img);
		imageViews[2] = (ImageView)findViewById(R.id.company_info_step_img);
		// Every label is reset to grey at size 14 before the current one is turned white and
		// enlarged to 20.
		for(int i = 0; i < textViews.length; i++){
			textViews[i].setTextColor(0xffc2c2c2);
			textViews[i].setTextSize(14);
		}
		// Must be 0 to 2 to stay inside the arrays. For step 1, image 0 shows checked, image 1
		// current and image 2 upcoming.
		int step = getStep();
		textViews[step].setTextColor(Color.WHITE);
		textViews[step].setTextSize(20);
		int i;
		for(i = 0; i < step; i++)
			imageViews[i].setImageResource(R.drawable.checked_process);
		imageViews[step].setImageResource(R.drawable.current_process);
		for(i = step + 1; i < imageViews.length; i++)
			imageViews[i].setImageResource(R.drawable.upcoming_process);
	}
	
	void setupTopImage(){
		ImageView topImageView = (ImageView)findViewById(R.id.top_img);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topImageView.getLayoutParams();
		lp.width = MyApplication.screenWidth;
		// Keeps a 3:2 ratio: a 1080-pixel-wide screen gives a 720-pixel-tall image.
		lp.height = MyApplication.screenWidth * 2 / 3;
		topImageView.setLayoutParams(lp);
		topImageView.setImageResource(R.drawable.empty_top);
	}

	/**
	 * Subclasses return one of the STEP_ constants to choose the highlighted header slot.
	 */
	abstract int getStep();
}
