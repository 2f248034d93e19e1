/*
 * Shows a monthly parking-card recharge screen built from a SelectMonthlyCardOrderResponse and a
 * car number passed in the launching Intent. Up to six period buttons are filled from the
 * response's price list, and the buttons it has no price for are hidden. Tapping a period selects
 * that button, deselects the rest, shows that item's money and end date, and stores its index in
 * selectedPeriod. The confirm button passes the PriceItem at selectedPeriod, the car number and
 * the parking lot name to ShellParkConfirmOrderActivity. selectedPeriod and the button selection
 * start at index 0.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.vo.PriceItem;
import com.garvalin.app.shellpark.vo.SelectMonthlyCardOrderResponse;

/**
 * 充值月卡
 */
public class ShellParkRechargeMonthlyCardActivity extends ShellParkNormalBaseActivity
{
	private static final String LOG_TAG = ShellParkRechargeMonthlyCardActivity.class.getSimpleName();
	/**
	 * Period buttons in display order; button i shows priceList[i] and sets selectedPeriod to i,
	 * so at most six prices can be offered.
	 */
	private static final int[] periodViewIds = {R.id.recharge_monthly_card_period0, R.id.recharge_monthly_card_period1, R.id
		.recharge_monthly_card_period2, R.id.recharge_monthly_card_period3, R.id.recharge_monthly_card_period4, R.id
		.recharge_monthly_card_period5};
	
	private TextView parkingLotsNameTv;
	/** 月卡车牌号 */
	private TextView carNumTv;
	/** 所选充值期限的截止日期 */
	private TextView parkingPeriodTv;
	/** 充值金额 */
	private TextView totalFeeTv;
	/** 起始时间 */
	private TextView startTimeTv;
	private Button confirmBtn;
	private String carNum, expiredDate;
	private ConfirmClickListener confirmClickListener = new ConfirmClickListener();
	private PeriodClickListener periodClickListener = new PeriodClickListener();
	/**
	 * Set in readIntentExtras and dereferenced by initViews, showPeriodPrice and the confirm
	 * listener, so it and its priceList must be non-null before initViews runs.
	 */
	private SelectMonthlyCardOrderResponse monthlyCardResponse;
	/** 当前选择的充值期限的index，初始状态下为0 */
	private int selectedPeriod = 0;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before initViews(), which reads monthlyCardResponse and carNum filled in
		// here.
		readIntentExtras();
		setTitleText(R.string.pp_recharge_monthly_card);
		initViews();
	}
	
	@Override
	protected int getContentLayoutId()
	{
		return R.layout.activity_shellpark_recharge_monthly_card_content;
	}
	
	@Override
	protected boolean isOverscrollLayout()
	{
		return true;
	}
	
	private void initViews()
	{
		confirmBtn = (Button) findViewById(R.id.recharge_monthly_card_confirm_btn);
		confirmBtn.setOnClickListener(confirmClickListener);
		parkingLotsNameTv = (TextView) findViewById(R.id.recharge_monthly_card_parking_lots_name_tv);
		carNumTv = (TextView) findViewById(R.id.recharge_monthly_card_car_num_tv);
		parkingPeriodTv = (TextView) findViewById(R.id.recharge_monthly_card_parking_period_tv);
		totalFeeTv = (TextView) findViewById(R.id.recharge_monthly_card_parking_total_fee_tv);
		startTimeTv = (TextView) findViewById(R.id.recharge_monthly_card_parking_start_time_tv);
		carNumTv.setText(carNum);
		startTimeTv.setText(monthlyCardResponse.startTime);
		parkingLotsNameTv.setText(monthlyCardResponse.parkingLotsName);
		PriceItem[] priceList = monthlyCardResponse.priceList;
		// Example: a response with 3 prices labels buttons 0 to 2 and hides 3 to 5; one with 8
		// prices shows only the first 6, and the last 2 cannot be chosen.
		int responsePeriodCount = priceList.length, viewCount = periodViewIds.length;
		for (int i = 0; i < viewCount; i++)
		{
			TextView periodTv = (TextView) findViewById(periodViewIds[i]);
			if (i == 0)
			{
				// Button 0 starts selected so the highlighted button matches selectedPeriod's
				// initial 0 and the showPeriodPrice(0) call below.
				periodTv.setSelected(true);
			}
			periodTv.setOnClickListener(periodClickListener);
			if (i < responsePeriodCount)
			{
				periodTv.setText(priceList[i].display);
			}
			else
			{
				// 隐藏多余的期限按钮
				periodTv.setVisibility(View.GONE);
			}
		}
		// Needs at least one price; with an empty priceList, priceList[0] throws
		// ArrayIndexOutOfBoundsException.
		showPeriodPrice(0);
	}
	
	private void readIntentExtras()
	{
		Intent intent = getIntent();
		monthlyCardResponse = (SelectMonthlyCardOrderResponse) intent.getSerializableExtra("get_monthly_payment");
		carNum = intent.getStringExtra("car_num");
		expiredDate = intent.getStringExtra("expired_date");
	}
	
	private void showPeriodPrice(int position)
	{
		PriceItem[] priceList = monthlyCardResponse.priceList;
		// position is a button index from 0 to 5, and only visible buttons can be tapped, so it
		// stays within priceList.
		PriceItem priceItem = priceList[position];
		totalFeeTv.setText(priceItem.money);
		parkingPeriodTv.setText(priceItem.endDate);
	}
	
	
	private class PeriodClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Each case sets clickedIndex, the shown price and selectedPeriod to the same index;
			// clickedIndex then tells the loop below which button to leave selected.
			int clickedIndex = 0;
			switch (v.getId())
			{
				case R.id.recharge_monthly_card_period0:
					clickedIndex = 0;
					v.setSelected(true);
					showPeriodPrice(0);
					selectedPeriod = 0;
					break;
				case R.id.recharge_monthly_card_period1:
					clickedIndex = 1;
					v.setSelected(true);
					showPeriodPrice(1);
					selectedPeriod = 1;
					break;
				case R.id.recharge_monthly_card_period2:
					clickedIndex = 2;
					v.setSelected(true);
					showPeriodPrice(2);
					selectedPeriod = 2;
					break;
				case R.id.recharge_monthly_card_period3:
					clickedIndex = 3;
					v.setSelected(true);
					showPeriodPrice(3);
					selectedPeriod = 3;
					break;
				case R.id.recharge_monthly_card_period4:
					clickedIndex = 4;
					v.setSelected(true);
					showPeriodPrice(4);
					selectedPeriod = 4;
					break;
				case R.id.recharge_monthly_card_period5:
					clickedIndex = 5;
					v.setSelected(true);
					showPeriodPrice(5);
					selectedPeriod = 5;
					break;
			}
			// 取消选择其它期限的按钮
			for (int i = 0, count = periodViewIds.length; i < count; i++)
			{
				// Every other button, hidden ones included, is deselected, so only one period
				// appears selected at a time.
				if (i != clickedIndex)
				{
					findViewById(periodViewIds[i]).setSelected(false);
				}
			}
		}
	}
	
	private class ConfirmClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.recharge_monthly_card_confirm_btn:
					Intent intent = new Intent();
					// selectedPeriod only ever holds the index of a visible button, so this lookup
					// stays in bounds.
					PriceItem priceItem = monthlyCardResponse.priceList[selectedPeriod];
					intent.setClass(ShellParkRechargeMonthlyCardActivity.this, ShellParkConfirmOrderActivity.class);
					intent.putExtra("order", priceItem);
					intent.putExtra("order_type", 1);
					intent.putExtra("car_num", carNum);
					intent.putExtra("parking_lots_name", monthlyCardResponse.parkingLotsName);
					ActivityUtils.startActivity(ShellParkRechargeMonthlyCardActivity.this, intent);
					break;
			}
		}
	}
}
