package com.brabevel.yyscreenrecordlibrary.Core;

/**
 * Recording settings passed to YYRecordSDK.startRecord; RecordActivity reads them back by name.
 */
public class RecordEnum {

    /**
     * 分辨率：X 是短边，Y 是长边；RecordActivity 用 Y 作宽、X 作高。
     */
    public enum ResoluTionEnum {
        /**
         * x is 720, the short side, and y is 1280, the long side, so the recording is 1280 wide
         * and 720 high.
         */
        R1280x720(720, 1280);

        private final int x;
        private final int y;

        ResoluTionEnum(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    /**
     * 帧率 (帧/秒)
     */
    public enum FpsEnum {
        fps15(15);

        private final int value;

        FpsEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * I 帧间隔 (秒)
     */
    public enum IFrameEnum {
        if30(30);

        private final int value;

        IFrameEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 视频比特率 (bit/s)
     */
    public enum BitrateEnum {
        /**
         * 2500 * 1000 is 2,500,000 bit/s.
         */
        Bit2500(2500 * 1000);

        private final int value;

        BitrateEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 音频比特率 (bit/s)
     */
    public enum AudioBitrateEnum {
        /**
         * 80 * 1000 is 80,000 bit/s.
         */
        AudioBit80(80 * 1000);

        private final int value;

        AudioBitrateEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
