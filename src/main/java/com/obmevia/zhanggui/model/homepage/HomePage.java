/*
 * Home page model: a banner list, arrival and nearby float series under cflow, and an integer
 * growth series under members; the nested classes are non-static, so their instances need an
 * enclosing HomePage.
 */
package com.obmevia.zhanggui.model.homepage;

import com.obmevia.zhanggui.bean.BaseBean;

import java.util.List;

public class HomePage extends BaseBean {
	
	public List<Banner> banner;
	
	public Cflow cflow;
	
	public Member members;
	
	public class Blocks{
		public int portal_pv;
		public int total_members;
		public int portal_login;
	}
	public class Cflow extends BaseBean{
		
		public List<Float> arrival;
		
		public List<Float> nearby;
	}
	public class Member  extends BaseBean{
		
		public List<Integer> growth;
	}
}
