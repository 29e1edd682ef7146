/*
 * Edits a coupon name. The current name from the title extra is filled in unless it is null or the
 * placeholder prompt text. A non-empty trimmed entry is returned in the content extra with
 * RESULT_OK, and cancel returns RESULT_CANCELED.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.obmevia.zhanggui.R;

import java.util.Timer;
import java.util.TimerTask;

public class MakeCouponEditNameActivity extends MakeCouponEditBaseActivity {

	private EditText nameEditText;
	private String titleString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.make_coupon_edit_name_view);
		super.onCreate(savedInstanceState);

		nameEditText = (EditText)this.findViewById(R.id.nameEditText);
		titleString = getIntent().getStringExtra("title");
		
		initViews();
		
		// Shows the keyboard once after a 500 ms delay, on a timer that cancels itself.
		final Timer timer=new Timer();
		TimerTask task=new TimerTask() {
			@Override
			public void run() {
				MakeCouponEditNameActivity.this.showKeyboard(nameEditText);
				timer.cancel();
			}
		};
		timer.schedule(task, 500);
	}

	private void initViews(){
		// The placeholder text means no name has been set yet, so the field starts empty rather
		// than showing the prompt.
		if(titleString == null || titleString.equals("点击此处编辑优惠券名称")){
			
		}else{
			nameEditText.setText(titleString);
			// Puts the cursor after the last character, for example at position 4 for a
			// four-character name.
			nameEditText.setSelection(nameEditText.getText().toString().length());
			
		}
	}
	
	@Override
	protected void initCancel() {
		Intent data = new Intent();
		setResult(RESULT_CANCELED, data);
		finish();
	}
	@Override
	protected void initSave() {
		String content = nameEditText.getText().toString().trim();
		
		if(content != null && !content.isEmpty()){
			Intent data = new Intent();
			data.putExtra("content", content);
			setResult(RESULT_OK, data);
			finish();
		}else{
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
		}
	}
}
