/*
 * Describes one watermark: its kind, its position, its text, its opacity and whether it is
 * switched on. The constructor fixes the kind and the position and sets the opacity to 1. The
 * watermark stays disabled until setEnable(true) is called, and its content stays null until it is
 * set.
 */
package com.zalredor.drivingrecorder.bean;

public class WaterMarkBean {
    /**
     * These three constants are the values meant for type, but setType and the constructor do not
     * check that a given type is one of them.
     */
    public static final int TYPE_TIME = 0;
    public static final int TYPE_LOCATION = 1;
    public static final int TYPE_CUSTOM = 2;

    /**
     * 水印类型：
     * 0：时间
     * 1：位置
     * 2：自定义内容
     */
    private int type;
    /**
     * position is a plain int with no range check in this class.
     */
    private int position;
    private String content;
    /**
     * 透明度，默认为1
     */
    private float alpha;
    private boolean enable;

    public WaterMarkBean(int type, int position) {
        this.type = type;
        this.position = position;
        this.alpha = 1f;
    }

    public float getAlpha() {
        return alpha;
    }

    public String getContent() {
        return content;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }
}
