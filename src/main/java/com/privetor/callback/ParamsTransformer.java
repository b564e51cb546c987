package com.privetor.callback;

import java.util.Map;

/**
 * Receives the original parameter map and returns the map to be used instead.
 */
public interface ParamsTransformer {
    /**
     * 转换参数
     *
     * @param originParams 原始参数
     * @return 处理完成的参数
     */
    Map<String, String> transformParams(Map<String, String> originParams);
}
