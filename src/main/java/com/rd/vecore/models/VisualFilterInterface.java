package com.rd.vecore.models;

import java.util.List;

/**
 * 视觉滤镜设置
 */
public interface VisualFilterInterface {

    /**
     * 滤镜（或动画）切换 <br>
     * 此接口不处理滤镜的切换动效
     *
     * @param filterId 类型
     * @param params   参数
     * @see #changeFilter(VisualFilterConfig)
     */
    void changeFilter(int filterId, float... params);


    /**
     * 滤镜（或动画）切换 <br>
     *
     * @param filter 滤镜参数
     */
    void changeFilter(VisualFilterConfig filter);

    /**
     * 同步滤镜多图
     *
     * @param filters 滤镜集合
     * @see #changeFilter(VisualFilterConfig)
     */
    void changeFilterList(List<VisualFilterConfig> filters);

    /**
     * 获取当前滤镜
     *
     * @return 滤镜集合
     */
    List<VisualFilterConfig> getFilterList();

}
