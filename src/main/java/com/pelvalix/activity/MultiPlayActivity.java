package com.pelvalix.activity;

/**
 * 多屏互动中子屏的播放页面（TODO: issue 3 fills it in）
 */
public class MultiPlayActivity extends PlayerActivity {
}
