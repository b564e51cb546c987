package com.ralrevel.toc.component

// 所有 GlobalThrottleClickListener 共享的最后一次点击时间
var lastClickTime = 0L
