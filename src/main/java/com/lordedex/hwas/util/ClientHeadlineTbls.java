package com.lordedex.hwas.util;

/**
 * 客户端展示内容关联的实体表名
 */
public class ClientHeadlineTbls {
    /**
     * 资讯
     */
    public static final String CH_TBL_NEWS = "News";
    /**
     * 活动
     */
    public static final String CH_TBL_ACTIVITY = "Activity";
    /**
     * 课程
     */
    public static final String CH_TBL_LESSON = "Lesson";
    /**
     * 商品
     */
    public static final String CH_TBL_GOODS = "Goods";

}
