/*
 * Lists ad placement kinds, each pairing an integer code (1 to 9, and 99 for custom) with a
 * Chinese display label returned by getName.
 */
package com.elnodex.tvapp.enums;

public enum AdTypeEnum
{
    OPEN_SCREEN(1,"开屏广告"),
    BANNER(2,"Banner广告"),
    ROTATION(3,"轮播广告"),
    PATCH(4,"贴片广告"),
    INFORMATION_FLOW(5,"信息流广告"),
    INSERT_SCREEN(6,"插屏广告"),
    RECOMMEND(7,"APP推荐广告"),
    SUSPENSION(8,"悬浮广告"),
    VIDEO_STREAM(9,"Draw视频流广告"),
    CUSTOM(99,"自定义广告");

    private int type;
    private String name;

    AdTypeEnum(int type, String name){
        this.type=type;
        this.name=name;
    }


    public int getType() { return type; }

    public String getName() { return name; }

}
