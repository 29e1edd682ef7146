/*
 * Home page banner holding a picture and a jump style; its nested beans are inner classes, so each
 * needs a Banner instance.
 */
package com.obmevia.zhanggui.model.homepage;

import com.obmevia.zhanggui.bean.BaseBean;

public class Banner extends BaseBean{

	public JumpTo jump_to;
	public Pic pic;

	public class Pic extends BaseBean{
		public String url;
		public String from;

	}
    public class JumpTo extends BaseBean {

		public String style;

    }
}
