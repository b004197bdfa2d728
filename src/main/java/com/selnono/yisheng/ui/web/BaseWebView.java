package com.selnono.yisheng.ui.web;

/**
 * 说明网页（泰加宁计算器的说明）: 与 DefaultWebView 相同, extras "web" 和 "title"
 */
public class BaseWebView extends DefaultWebView {
}
