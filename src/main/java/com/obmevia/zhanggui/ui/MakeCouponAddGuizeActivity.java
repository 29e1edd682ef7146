/*
 * Lets the user type a usage-rule text and returns it to the caller in the content extra with
 * RESULT_OK. Cancel returns RESULT_CANCELED with an empty intent.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.obmevia.zhanggui.R;

import java.util.Timer;
import java.util.TimerTask;

public class MakeCouponAddGuizeActivity extends MakeCouponEditBaseActivity {
	
	private EditText guizeEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, because the base class looks up the
		// cancel, save and title views in it.
		setContentView(R.layout.add_guize_dialog_view);
		super.onCreate(savedInstanceState);
		
		guizeEditText = (EditText)this.findViewById(R.id.guizeEditText);
		
		// The keyboard is shown after a 500 ms delay on a one-shot timer, which cancels itself
		// after its single run.
		final Timer timer=new Timer();
		TimerTask task=new TimerTask() {
			@Override
			public void run() {
				MakeCouponAddGuizeActivity.this.showKeyboard(guizeEditText);
				timer.cancel();
			}
		};
		timer.schedule(task, 500);
		
	}
	protected void initCancel() {
		Intent data = new Intent();
		setResult(RESULT_CANCELED, data);
		finish();
	}
	protected void initSave() {
		String content = guizeEditText.getText().toString().trim();
		
		// If the trimmed text is empty, the screen stays open with a prompt instead of returning a
		// result.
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
