package com.obmevia.zhanggui.delegate;

/**
 * 族群智能二级界面
 * 
 */
public class UserGroupSmartDetailDelegate extends XListViewActivityDelegate {
}
