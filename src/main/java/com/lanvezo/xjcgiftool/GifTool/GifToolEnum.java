package com.lanvezo.xjcgiftool.GifTool;

import com.lanvezo.xjcgiftool.R;

/**
 * The tools of the home grid, in grid order. RecordToGif opens through the float view, never
 * through getCls; CameraToGif opens the photo screen.
 */
public enum GifToolEnum {
    RecordToGif("录屏转GIF", R.drawable.tool_record, RecordToActivity.class),
    VideoToGif("视频转GIF", R.drawable.tool_video, VideoToGifActivity.class),
    PhotoToGif("图片转GIF", R.drawable.tool_photo, PhotoToActivity.class),
    CameraToGif("拍照转GIF", R.drawable.tool_camera, PhotoToActivity.class),
    DrawToGif("画图转GIF", R.drawable.tool_draw, DrawToActivity.class),
    EditGif("GIF编辑", R.drawable.tool_edit, EditActivity.class),
    PressGif("GIF压缩", R.drawable.tool_press, PressActivity.class),
    GifToVideo("GIF转视频", R.drawable.tool_to_video, ToVideoActivity.class);

    private String name;
    private int img;
    private Class<?> cls;

    GifToolEnum(String name, int img, Class<?> cls) {
        this.name = name;
        this.img = img;
        this.cls = cls;
    }

    public String getName() {
        return name;
    }

    public int getImg() {
        return img;
    }

    public Class<?> getCls() {
        return cls;
    }
}
