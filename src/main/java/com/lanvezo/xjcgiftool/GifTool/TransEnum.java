/*
 * Lists fourteen named video effects, each pairing a display label with an FFmpeg argument
 * template. Every template holds two %s slots, the first after the leading i and the second at the
 * end, so a caller formatting it supplies two values in that order.
 */
package com.lanvezo.xjcgiftool.GifTool;

public enum TransEnum {
    TransEnum1("渐入", "i %s -vf fade=in:0:90 %s"),
    TransEnum2("黑白", "i %s -vf lutyuv=\"u=128:v=128\" %s"),
    TransEnum3("锐化", "i %s -vf unsharp=luma_msize_x=7:luma_msize_y=7:luma_amount=2.5 %s"),
    TransEnum4("反锐化", "i %s -vf unsharp=7:7:-2:7:7:-2 %s"),
    TransEnum5("渐晕", "i %s -vf vignette=PI/4 %s"),
    TransEnum6("闪烁渐晕", "i %s -vf vignette='PI/4+random(1)*PI/50':eval=frame %s"),
    TransEnum7("视频颤抖", "i %s -vf crop=\"in_w/2:in_h/2:(in_w-out_w)/2+((in_w-out_w)/2)*sin(n/10):(in_h-out_h)/2+((in_h-out_h)/2)*sin(n/7)\" %s"),
    TransEnum8("色彩变幻", "i %s -vf hue=\"H=2*PI*t:s=sin(2*PI*t)+1\" %s"),
    TransEnum9("模糊处理", "i %s -vf boxblur=5:1:cr=0:ar=0 %s"),
    TransEnum10("镜像翻转", "i %s -vf crop=iw/2:ih:0:0,split[left][tmp];[tmp]hflip[right];[left]pad=iw*2[a];[a][right]overlay=w %s"),
    /**
     * The Java "\\," becomes \, in the string, so the comma inside p(W-X,Y) is not taken as a
     * filter separator.
     */
    TransEnum11("水平翻转", "i %s -vf geq=p(W-X\\,Y) %s"),
    TransEnum12("垂直翻转", "i %s -vf vflip %s"),
    TransEnum13("浮雕效果", "i %s -vf format=gray,geq=lum_expr='(p(X,Y)+(256-p(X-4,Y-4)))/2' %s"),
    TransEnum14("均匀噪声", "i %s -vf noise=alls=20:allf=t+u %s");

    TransEnum(String name, String value) {
        this.name = name;
        this.value = value;
    }

    //成员变量
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    /**
     * Enum constants are single shared instances, so a value changed through a setter is seen by
     * every user of that constant for the rest of the process.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
