package com.lanvezo.xjcgiftool.Bean.SQL;

/**
 * One history row: a GIF the app made. Rows are keyed by gifPath.
 */
public class GifBean {
    Long id;//自增主键，新建时为 null
    String gifPath;
    String type;//GifToolEnum 名称
    String remark;//备注，各工具都留空
    String time;//yyyy-MM-dd HH:mm:ss

    public GifBean(Long id, String gifPath, String type, String remark, String time) {
        this.id = id;
        this.gifPath = gifPath;
        this.type = type;
        this.remark = remark;
        this.time = time;
    }

    public String getGifPath() {
        return gifPath;
    }

    public String getTime() {
        return time;
    }
}
