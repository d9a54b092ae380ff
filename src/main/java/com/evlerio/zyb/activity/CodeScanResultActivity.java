/*
 * Shows the scanned code text passed in the "result" intent extra under a fixed page title, and
 * closes when any of the three back controls is tapped.
 */
package com.evlerio.zyb.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.zyb.BaseActivity;
import com.evlerio.zyb.R;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/***
 * 
 * 二维码扫描结果
 */
public class CodeScanResultActivity extends BaseActivity {

	/*************************** 组件 ***************************/
	@BindView(id = R.id.tv_code_scan_ressult)
	private TextView tvResult;
	@BindView(id = R.id.tv_operation)
	private TextView tvOperation;
	@BindView(id = R.id.rl_operetion)
	private RelativeLayout rlOperation;
	@BindView(id = R.id.tv_sub_title)
	private TextView tvSubTitle;
	@BindView(click = true, id = R.id.imv_back)
	public ImageView imvBack;
	@BindView(click = true, id = R.id.rl_back)
	public RelativeLayout rlBack;
	@BindView(click = true, id = R.id.tv_back)
	public TextView tvBack;

	/*************************** 数据 ***************************/
	private String result;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.aty_code_scan_reesult);
	}

	@Override
	public void initData() {
		super.initData();
		// Null when the launching intent has no "result" extra; initWidget checks for that before
		// using it.
		result = getIntent().getStringExtra("result");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		rlBack.setVisibility(View.VISIBLE);
		imvBack.setVisibility(View.VISIBLE);
		rlOperation.setVisibility(View.GONE);
		tvOperation.setVisibility(View.GONE);
		tvSubTitle.setText(getString(R.string.scan_result));
		// Null or empty leaves the text view as the layout defines it; otherwise it shows the
		// label resource followed directly by the scanned text.
		if (!StringUtils.isEmpty(result)) {
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.scan_code_result));
			sb.append(result);
			tvResult.setText(sb.toString());
		}
	}

	@Override
	public void widgetClick(View v) {
		// All three back controls are bound with click = true and share one exit; other ids are
		// ignored.
		switch (v.getId()) {
		case R.id.rl_back:
		case R.id.imv_back:
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
