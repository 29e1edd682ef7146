/*
 * Keeps a running count under the "sendcount" key in MyPreferences by reacting to content changes.
 * On each change it queries the SMS outbox URI and adds the outbox's current row count to the
 * stored value. It uses the shared MyPreferences instance, or builds a new one when none has been
 * created.
 */
package com.obmevia.zhanggui.application;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

public class SmsObserver extends ContentObserver{
	Context mContext;

	public SmsObserver(Handler handler, Context context) {
		super(handler);
		mContext = context;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		Uri inboxUri = Uri.parse("content://sms/outbox");
		Cursor c = mContext.getContentResolver().query(inboxUri, null, null, null, null);
		MyPreferences mp = MyPreferences.getInstance();
		// Falls back to a fresh MyPreferences over the same file, so the count is kept even when
		// newInstane was never called.
		if(mp==null){
			mp = new MyPreferences(mContext);
		}
		String temp = mp.getValue("sendcount");
		try{
			// On the first change the key is empty, so only "0" is stored and that change's rows
			// are not added; later changes add the full outbox count, e.g. stored "3" plus 5 rows
			// gives "8".
			if(temp==null||temp.isEmpty()){
				mp.putValue("sendcount", "0");
			}else if(c!=null){
				int count = Integer.parseInt(temp);
				count += c.getCount();
				mp.putValue("sendcount", count+"");
			}
		}catch(Exception e){
			// A stored value that does not parse as an int resets the counter to "0" instead of
			// propagating the error.
			mp.putValue("sendcount", "0");
		}finally{
			// Runs on every path, including the reset path, so the cursor is always released.
			if(c!=null){
				c.close();
			}
		}

		super.onChange(selfChange);
	}

}
