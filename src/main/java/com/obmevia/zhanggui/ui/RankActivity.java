package com.obmevia.zhanggui.ui;

/**
 * 排行榜页面：extras "title"、"uri"（排行榜地址）、"type"
 */
public class RankActivity extends WebViewActivity {
}
