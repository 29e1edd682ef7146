package com.obmevia.zhanggui.ui.view;

/**
 * 全屏弹出窗口的基类：设置由 BasePopupWindow.initPopView() 完成
 */
public class PopViewBase extends BasePopupWindow {
}
