/*
 * First registration step, where the user picks a boss or employee role. The two options work as a
 * pair of which at most one is checked, and role mirrors that choice. The third header label and
 * the next button's look follow the role, and next opens the personal-info step with it.
 */
package com.bririrex.xiaokebao.register;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.umeng.analytics.MobclickAgent;
import com.bririrex.data.YSConstants;
import com.bririrex.views.CustomToast;
import com.bririrex.xiaokebao.R;

public class RegisterStepChooseRoleActivity extends RegisterProcedureActivity {
	CheckedTextView bossTextView;
	CheckedTextView employeeTextView;
	Button nextButton;
	/**
	 * 0 means no role is chosen; otherwise it holds YSConstants.ROLE_BOSS or ROLE_EMPLOYEE.
	 */
	int role = 0;
	public static void launch(Context context){
		Intent intent = new Intent(context, RegisterStepChooseRoleActivity.class);
		context.startActivity(intent);
	}
	@Override
	protected void onInitView() {
		super.onInitView();
		bossTextView = (CheckedTextView)findViewById(R.id.boss_tv);
		employeeTextView = (CheckedTextView)findViewById(R.id.employee_tv);
		nextButton = (Button)findViewById(R.id.next_btn);
		bossTextView.setOnClickListener(this);
		employeeTextView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	int getStep() {
		return STEP_CHOOSE_ROLE;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_choose_role;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.next_btn){
			// The disabled background is only visual, so this check is what stops moving on
			// without a role.
			if(role == 0){
				CustomToast.showToast("请选择你的身份", false, false);
				return;
			}
			MobclickAgent.onEvent(this, "kEvtOnboard", "1身份选择"); 
			RegisterStepPersonalInfoActivity.launch(this, role);
		} else if(v.getId() == R.id.boss_tv){
			// Unchecking the other option first keeps the two choices exclusive; tapping a checked
			// option again clears it and resets role to 0.
			employeeTextView.setChecked(false);
			bossTextView.setChecked(!bossTextView.isChecked());
			role = bossTextView.isChecked()?YSConstants.ROLE_BOSS:0;
			updateNextButton();
		} else if(v.getId() == R.id.employee_tv){
			bossTextView.setChecked(false);
			employeeTextView.setChecked(!employeeTextView.isChecked());
			role = employeeTextView.isChecked()?YSConstants.ROLE_EMPLOYEE:0;
			updateNextButton();
		}
	}

	@Override
	public void onBackPressed() {
		CustomToast.showToast("请选择你的身份", false, false);
	}
	
	/**
	 * The third header label names what the chosen role fills in next: company information for a
	 * boss and a résumé for an employee.
	 */
	void updateNextButton(){
		if(role == 0){
			setOtherInfoText("其他信息");
			nextButton.setBackgroundResource(R.drawable.disabled_btn_bg);
		} else {
			if(role == YSConstants.ROLE_BOSS)
				setOtherInfoText("公司信息");
			else
				setOtherInfoText("个人简历");
			nextButton.setBackgroundResource(R.drawable.common_btn_bg);
		}
	}
}
