/*
 * Fetches a WorkWorm asynchronously, using the Context for base URL and auth setup.
 */
package com.obmevia.zhanggui.model.worm;

import android.content.Context;

import com.obmevia.zhanggui.model.common.OnNetRequestListener;

public interface WorkWormModel {

	public void netWorkWorm(Context context,final OnNetRequestListener<WorkWorm> listener);

}
