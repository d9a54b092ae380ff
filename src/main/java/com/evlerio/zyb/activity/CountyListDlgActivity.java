package com.evlerio.zyb.activity;

import com.evlerio.zyb.BaseActivity;
import com.evlerio.zyb.R;

public class CountyListDlgActivity extends BaseActivity {

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.aty_country_list_dlg);
	}
}
