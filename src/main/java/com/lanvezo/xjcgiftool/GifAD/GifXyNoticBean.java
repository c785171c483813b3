/*
 * Plain data holder for one notice record: an ID, a time string, an upload version, an integer ad
 * type, and two parallel groups of string identifiers prefixed T_ and G_. Each field is read and
 * written only through its own getter and setter, with no checks and no conversion, so whatever a
 * caller or parser stores is handed back unchanged. Until set, the strings read as null and the ad
 * type reads as 0. The T_ group holds nine identifiers and the G_ group seven, because only the T_
 * group has the two full-video entries.
 */
package com.lanvezo.xjcgiftool.GifAD;

public class GifXyNoticBean {


    /**
     * Kept as a String, so IDs are compared and stored as text, not as numbers.
     */
    private String noticID;
    /**
     * The time is not parsed here; its format is whatever the source supplied.
     */
    private String noticTime;
    private String uploadVersion;
    /**
     * Defaults to 0 when no value is set, which a reader cannot tell apart from an explicit type
     * 0.
     */
    private int AdType;

    public String getNoticID() {
        return this.noticID;
    }

    public void setNoticID(String noticID) {
        this.noticID = noticID;
    }

    public String getNoticTime() {
        return this.noticTime;
    }

    public void setNoticTime(String noticTime) {
        this.noticTime = noticTime;
    }

    public String getUploadVersion() {
        return this.uploadVersion;
    }

    public void setUploadVersion(String uploadVersion) {
        this.uploadVersion = uploadVersion;
    }

    public int getAdType() {
        return this.AdType;
    }

    /**
     * Accepts any int, including negative values; no range is enforced.
     */
    public void setAdType(int AdType) {
        this.AdType = AdType;
    }


    /**
     * Returns null until setT_APPID has been called, like every String getter in this class.
     */
    public String getT_APPID() {
        return T_APPID;
    }
    public void setT_APPID(String t_APPID) {
        this.T_APPID = t_APPID;
    }
    /**
     * Fields in this class are declared after their accessors; Java allows this because field
     * order does not matter for instance members.
     */
    private String T_APPID;


    public String getT_SPLASH_ID() {
        return T_SPLASH_ID;
    }
    public void setT_SPLASH_ID(String t_SPLASH_ID) {
        this.T_SPLASH_ID = t_SPLASH_ID;
    }
    private String T_SPLASH_ID;


    /**
     * The full-video pair exists only in the T_ group; the G_ group has no matching fields.
     */
    public String getT_FULL_VIDEO01() {
        return T_FULL_VIDEO01;
    }
    public void setT_FULL_VIDEO01(String t_FULL_VIDEO01) {
        this.T_FULL_VIDEO01 = t_FULL_VIDEO01;
    }
    private String T_FULL_VIDEO01;


    public String getT_FULL_VIDEO02() {
        return T_FULL_VIDEO02;
    }
    public void setT_FULL_VIDEO02(String t_FULL_VIDEO02) {
        this.T_FULL_VIDEO02 = t_FULL_VIDEO02;
    }
    private String T_FULL_VIDEO02;

    /**
     * The reward video slots are numbered 1 to 5 in both groups, each a separate field rather than
     * an array, so adding a sixth means a new field and accessor pair.
     */
    public String getT_REWARD_VIDEO_ID1() {
        return T_REWARD_VIDEO_ID1;
    }
    public void setT_REWARD_VIDEO_ID1(String t_REWARD_VIDEO_ID1) {
        this.T_REWARD_VIDEO_ID1 = t_REWARD_VIDEO_ID1;
    }
    private String T_REWARD_VIDEO_ID1;


    public String getT_REWARD_VIDEO_ID2() {
        return T_REWARD_VIDEO_ID2;
    }
    public void setT_REWARD_VIDEO_ID2(String t_REWARD_VIDEO_ID2) {
        this.T_REWARD_VIDEO_ID2 = t_REWARD_VIDEO_ID2;
    }
    private String T_REWARD_VIDEO_ID2;


    public String getT_REWARD_VIDEO_ID3() {
        return T_REWARD_VIDEO_ID3;
    }
    public void setT_REWARD_VIDEO_ID3(String t_REWARD_VIDEO_ID3) {
        this.T_REWARD_VIDEO_ID3 = t_REWARD_VIDEO_ID3;
    }
    private String T_REWARD_VIDEO_ID3;


    public String getT_REWARD_VIDEO_ID4() {
        return T_REWARD_VIDEO_ID4;
    }
    public void setT_REWARD_VIDEO_ID4(String t_REWARD_VIDEO_ID4) {
        this.T_REWARD_VIDEO_ID4 = t_REWARD_VIDEO_ID4;
    }
    private String T_REWARD_VIDEO_ID4;

    public String getT_REWARD_VIDEO_ID5() {
        return T_REWARD_VIDEO_ID5;
    }
    public void setT_REWARD_VIDEO_ID5(String t_REWARD_VIDEO_ID5) {
        this.T_REWARD_VIDEO_ID5 = t_REWARD_VIDEO_ID5;
    }
    private String T_REWARD_VIDEO_ID5;


    /**
     * Starts the G_ group, which mirrors the T_ group's app, splash and five reward fields.
     */
    public String getG_APPID() {
        return G_APPID;
    }
    public void setG_APPID(String g_APPID) {
        this.G_APPID = g_APPID;
    }
    private String G_APPID;


    public String getG_SPLASH_ID() {
        return G_SPLASH_ID;
    }
    public void setG_SPLASH_ID(String g_SPLASH_ID) {
        this.G_SPLASH_ID = g_SPLASH_ID;
    }
    private String G_SPLASH_ID;


    public String getG_REWARD_VIDEO_ID1() {
        return G_REWARD_VIDEO_ID1;
    }
    public void setG_REWARD_VIDEO_ID1(String g_REWARD_VIDEO_ID1) {
        this.G_REWARD_VIDEO_ID1 = g_REWARD_VIDEO_ID1;
    }
    private String G_REWARD_VIDEO_ID1;


    public String getG_REWARD_VIDEO_ID2() {
        return G_REWARD_VIDEO_ID2;
    }
    public void setG_REWARD_VIDEO_ID2(String g_REWARD_VIDEO_ID2) {
        this.G_REWARD_VIDEO_ID2 = g_REWARD_VIDEO_ID2;
    }
    private String G_REWARD_VIDEO_ID2;


    public String getG_REWARD_VIDEO_ID3() {
        return G_REWARD_VIDEO_ID3;
    }
    public void setG_REWARD_VIDEO_ID3(String g_REWARD_VIDEO_ID3) {
        this.G_REWARD_VIDEO_ID3 = g_REWARD_VIDEO_ID3;
    }
    private String G_REWARD_VIDEO_ID3;


    public String getG_REWARD_VIDEO_ID4() {
        return G_REWARD_VIDEO_ID4;
    }
    public void setG_REWARD_VIDEO_ID4(String g_REWARD_VIDEO_ID4) {
        this.G_REWARD_VIDEO_ID4 = g_REWARD_VIDEO_ID4;
    }
    private String G_REWARD_VIDEO_ID4;

    public String getG_REWARD_VIDEO_ID5() {
        return G_REWARD_VIDEO_ID5;
    }
    public void setG_REWARD_VIDEO_ID5(String g_REWARD_VIDEO_ID5) {
        this.G_REWARD_VIDEO_ID5 = g_REWARD_VIDEO_ID5;
    }
    private String G_REWARD_VIDEO_ID5;

}
