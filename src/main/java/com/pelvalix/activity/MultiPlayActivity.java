package com.pelvalix.activity;

/**
 * 多屏互动中子屏的播放页面
 */
public class MultiPlayActivity extends PlayerActivity {
}
