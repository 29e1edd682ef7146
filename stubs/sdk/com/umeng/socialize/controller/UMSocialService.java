// Stand-in for the Umeng share SDK's service: records each share asked for, shares nothing.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMSocialService {

	/** Status passed to onComplete: nothing was shared. */
	public static final int NOT_SHARED = -1;

	public final List<SHARE_MEDIA> posted = Collections.synchronizedList(new ArrayList<SHARE_MEDIA>());

	public void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		posted.add(platform);
		listener.onStart();
		listener.onComplete(platform, NOT_SHARED, new SocializeEntity());
	}
}
