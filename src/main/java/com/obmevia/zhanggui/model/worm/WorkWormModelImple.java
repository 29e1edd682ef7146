/*
 * Fetches a WorkWorm with a GET to the gongzuochong path. The path is appended to the base URL
 * that getBaseUrl derives from the client and Context, and setNormalAuth prepares the request
 * first. Gson reads the body as a BaseResult wrapper, and only its data field reaches the
 * listener; every error is reported as a message string.
 */
package com.obmevia.zhanggui.model.worm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmevia.zhanggui.model.common.BaseModelImpl;
import com.obmevia.zhanggui.model.common.BaseResult;
import com.obmevia.zhanggui.model.common.OnNetRequestListener;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;

public class WorkWormModelImple extends BaseModelImpl implements
		WorkWormModel {

	@Override
	public void netWorkWorm(Context context, final OnNetRequestListener<WorkWorm> listener) {
		
		RequstClient mRequstClient = new RequstClient();
		
		String uri = new StringBuilder()
							.append(getBaseUrl(mRequstClient,context))
							.append("gongzuochong")
							.toString();
		
		mRequstClient.setNormalAuth(context);
		
		LoadDatahandler handler = new LoadDatahandler() {

			@Override
			public void onSuccess(int arg0, String arg1, String arg2) {
				try {
					 Gson gson = new Gson(); 
					 // The anonymous TypeToken subclass preserves the WorkWorm type argument that
					 // erasure would drop. An empty body yields a null result, so the dereference
					 // below falls into the catch.
					 BaseResult<WorkWorm> baseResult = gson.fromJson(arg1, new TypeToken<BaseResult<WorkWorm>>(){}.getType());
					 listener.onSuccess(baseResult.data);
				} catch (Exception e) {
					listener.onFailure(e.getMessage());
				}
			}

			@Override
			public void onFailure(String arg0,String arg1) {
				super.onFailure(arg0,arg1);
				listener.onFailure(arg1 == null || arg1.isEmpty() ? arg0 : arg1);
			}
		};
		
		//包装进缓存的处理器
		LoadNewCacheResponsehandler cacheHandler = new LoadNewCacheResponsehandler(handler);
		mRequstClient.get(uri, cacheHandler);

	}

}
