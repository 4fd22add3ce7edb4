package com.pelvalix.jsbridge;

/**
 * 异步的 JS 接口方法用它把结果交回页面的回调
 */
public interface CompletionHandler<T> {
    /**
     * 最终结果，回调随后释放
     */
    void complete(T data);

    /**
     * 中间结果，回调保留，可多次调用
     */
    void setProgressData(T data);
}
