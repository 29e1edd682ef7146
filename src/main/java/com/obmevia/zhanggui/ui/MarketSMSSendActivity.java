/*
 * Shows the outcome of one SMS send, either as the successful numbers or as the failures grouped
 * by reason. onCreate reads the send type, the page index and one result bean from the launching
 * Intent, then initViews builds the screen from those fields. The sendType value picks the title.
 * The page value picks the display: page 0 shows one scrollable text of joined numbers, and page 1
 * shows a list with one row per failure group. The back arrow only finishes the activity.
 */
package com.obmevia.zhanggui.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obmevia.zhanggui.bean.SMSFailedBean;
import com.obmevia.zhanggui.bean.SMSFailedItemBean;
import com.obmevia.zhanggui.bean.SMSSendLogBean;
import com.obmevia.zhanggui.bean.SMSSucceededBean;
import com.obmevia.zhanggui.ui.base.ActivityBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * [一般短信]--短信发送详情Activity
 *
 */
public class MarketSMSSendActivity extends ActivityBase{

	private ImageView iv_back;
	private ImageView imageView1;
	private TextView successTextView;
	private ListView contentListView;
	private TextView titleTextView;
	
	private ArrayList<String> result;
	private SMSSucceededBean smsSucceededBean;
	private SMSFailedBean smsFailedBean;
	
	/**
	 * Values 1 to 4 pick one of four title strings; any other value leaves the title as the layout
	 * sets it.
	 */
	private int sendType = 0;
	/**
	 * Page 0 loads the succeeded bean; any other value loads the failed bean, but initViews only
	 * renders page 1, so other values leave both views as the layout sets them.
	 */
	private int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_sms_send_activity_view);
		imageView1 = (ImageView)findViewById(R.id.imageView1);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		contentListView = (ListView)findViewById(R.id.contentListView);
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		successTextView = (TextView)findViewById(R.id.successTextView);
		this.sendType = getIntent().getIntExtra("sendType", 0);
		this.result = getIntent().getStringArrayListExtra("result");
		this.page = getIntent().getIntExtra("page", 0);
		// Only one bean is read, so the other stays null; initViews checks the one it needs, which
		// covers a missing extra.
		if(page == 0)
		{
			smsSucceededBean = (SMSSucceededBean)getIntent().getSerializableExtra("succeeded");
		}else{
			smsFailedBean = (SMSFailedBean)getIntent().getSerializableExtra("failed");
		}
		// initViews reads the fields set above, so it must run after the Intent extras are read.
		initViews();
		initClicks();
	}
	
	/**
	 * 初始化view
	 */
	private void initViews()
	{
		imageView1.setVisibility(View.GONE);
		switch(sendType)
		{
		case 1:
			titleTextView.setText(getResources().getString(R.string.sms_detail_title_sms_sc));
			break;
		case 2:
			titleTextView.setText(getResources().getString(R.string.sms_detail_title_coupon_sc));
			break;
		case 3:
			titleTextView.setText(getResources().getString(R.string.sms_detail_title_sms_fa));
			break;
		case 4:
			titleTextView.setText(getResources().getString(R.string.sms_detail_title_coupon_fa));
			break;
		}
		switch(page)
		{
		case 0:
			if(smsSucceededBean != null)
			{
				successTextView.setVisibility(View.VISIBLE);
				contentListView.setVisibility(View.GONE);
				// Numbers are joined with "、" and nothing after the last one, e.g. A, B, C gives
				// "A、B、C"; an empty list gives empty text.
				String temp = "";
				ArrayList<SMSSendLogBean> succeededList = smsSucceededBean.getSucceededList();
				int length = succeededList.size();
				for(int i=0;i<length;i++)
				{
					if(i!=(length-1))
					{
						temp = temp
								+succeededList.get(i).getPhone_number()
								+"、";
					}else{
						temp = temp
								+succeededList.get(i).getPhone_number();
					}
				}
				successTextView.setText(temp);
				// Lets a long number list scroll inside the TextView itself.
				successTextView.setMovementMethod(ScrollingMovementMethod.getInstance());  
			}
			break;
		case 1:
			if(smsFailedBean != null)
			{
				successTextView.setVisibility(View.GONE);
				contentListView.setVisibility(View.VISIBLE);
				ArrayList<SMSFailedItemBean> fialedList = smsFailedBean.getFialedList();
				// Each map becomes one list row, and its keys must match the from array below.
				ArrayList<Map<String,String>> data = new ArrayList<Map<String,String>>();
				for(int i=0;i<fialedList.size();i++)
				{
					Map<String,String> item = new HashMap<String,String>();
					SMSFailedItemBean smsFailedItemBean = fialedList.get(i);
					Resources resources = getResources();
					// The reason line is formatted with the 1-based group index and the reason
					// text, so the first group gets "1".
					String reason = resources.getString(R.string.sms_failed_reason, (i+1)+"",smsFailedItemBean.getReason());
					item.put("reason", reason);
					ArrayList<SMSSendLogBean> failedItemList = smsFailedItemBean.getFailedItemList();
					int size = failedItemList.size();
					// The count line is formatted from the number of phone numbers in this group.
					String count = getResources().getString(R.string.sms_failed_num, size + "");
					item.put("count", count);
					String phoneNum = "";
					for(int j=0;j<size;j++)
					{
						if(j!=(size-1))
						{
							phoneNum = phoneNum + failedItemList.get(j).getPhone_number()+"、";
						}else{
							phoneNum = phoneNum + failedItemList.get(j).getPhone_number();
						}
					}
					item.put("phoneNum", phoneNum);
					data.add(item);
				}
				// from and to pair by position, so reason goes to the row's titleTextView, count
				// to numTextView and phoneNum to contentTextView in market_sms_send_fail_item.
				String[] from ={"reason","count","phoneNum"};
				int[] to = {R.id.titleTextView,R.id.numTextView,R.id.contentTextView};
				SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.market_sms_send_fail_item, from, to);
				contentListView.setAdapter(adapter);
			}
			break;
		}
	}
	
	/**
	 * 注册点击事件监听
	 */
	private void initClicks()
	{
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
