/*
 * Wraps ffmpeg command lines for video, GIF and image conversions and runs them through
 * RxFFmpegInvoke. Finish, progress, cancel and error events are passed on to an
 * OnFFReulstListener. Each operation only builds an argument array, one element per argument, and
 * hands it to execute or cmdMethod; cmdMethod subscribes to the library's RxJava stream and
 * forwards each event when a listener is given. The first five operations are instance methods and
 * the rest static, though none reads a field. canlel stops the running command, getInfo asks for
 * media details, and buildCmd turns a List into the array form.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.text.TextUtils;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.util.ArrayList;
import java.util.List;

public class FFmpegUtils {

    /**
     * Callbacks for one command run; cmdMethod forwards each library event to the matching method,
     * and execute also reports exceptions thrown while starting through onError.
     */
    public interface OnFFReulstListener {
        void onFinish();
        void onError(String message);
        void onCancel();
        void onProgress(int progress, long progressTime);
    }

    /**
     * Re-encodes to H.264 at about 2 Mbit/s and 30 fps, overwriting outPath.
     */
    public void compressVideo(String inputPath,String outPath,OnFFReulstListener listener){
        String[] cmd = {"ffmpeg",
                "-y",//覆盖输出文件
                "-i", inputPath,//输入文件
                "-b", "2097k", //设置比特率
                "-r", "30",//设置帧率
                "-vcodec", "libx264",//使用x264的视频编码方式
                "-preset", "superfast",
                outPath};
        execute(cmd,listener);
    }

    /**
     * Takes one frame per second at quality 10 on the 1–31 scale; outPath goes to the image2 muxer
     * unchanged, so how several frames are named depends on the pattern in it.
     */
    public void video2png(String inputPath,String outPath,OnFFReulstListener listener){
        String[] cmd = {"ffmpeg",
                        "-y",//覆盖输出文件
                        "-i", inputPath,//输入文件
                        "-f", "image2", //强制输出或输入文件格式 `image2`:提取图片
                        "-r", "1", //强制帧频值 `1`: 截取时间节点:1s=
                        "-q:v", "10",//设置帧图像质量。使用限制范围`1-31` `1`产生最佳质量
                        "-preset", "superfast",
                        outPath};

        execute(cmd,listener);
    }

    /**
     * -ss sits after -i here, so ffmpeg decodes up to the given time and then writes a single
     * frame; time is any ffmpeg duration string such as 5 or 00:00:05.
     */
    public void videoGetPng(String inputPath,String time,String outPath,OnFFReulstListener listener){
        String[] cmd = {"ffmpeg",
                        "-y",//覆盖输出文件
                        "-i", inputPath,//输入文件
                        "-f", "image2", //强制输出或输入文件格式 `image2`:提取图片
                        "-ss", time, //截取的时间点
                        "-vframes", "1",
                        "-preset", "superfast",
                        outPath};

        execute(cmd,listener);
    }

    /**
     * Both audio tracks are converted to stereo float at 44100 Hz with their own volume and then
     * mixed; duration=first ends the mix with the video's own audio, and the first video stream is
     * copied without re-encoding. inPath needs an audio stream for [0:a] to resolve, and a volume
     * of 0.5 is written as volume=0.5.
     */
    public void addMusic(String inPath,float videoVolume,float musicVolume,String musicPath,String outPath,OnFFReulstListener listener){
        String[] cmd = {"ffmpeg",
                        "-y",
                        "-i", inPath,
                        "-i", musicPath,
                        "-filter_complex",
                        "[0:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume="+videoVolume+"[a0];"
                        + "[1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume="+musicVolume+"[a1];"//定音频
                        + "[a0][a1]amix=inputs=2:duration=first" + "[aout]",//多路音频合并
                        "-map", "[aout]",
                        "-ac", "2",//设置音频合并的通道
                        "-c:v", "copy",
                        "-map", "0:v:0",//取第一个输入的视频流
                        "-preset", "superfast",
                        outPath};

        execute(cmd,listener);
    }

    /**
     * Overlays the second input at the video's top-left corner, position 0:0.
     */
    public void addWater(String inPath,String waterPath,String outPath,OnFFReulstListener listener){
        String[] cmd = {"ffmpeg",
                "-y",//覆盖输出文件
                "-i", inPath,//输入文件
                "-i", waterPath,//被合并的文件
                "-filter_complex",//复杂的过滤器
                "[0:v]scale=iw:ih[outv0];" +//视频加滤镜，改变视频的宽高 `iw`：视频宽，`ih`：视频高
                "[1:0]scale=0.0:0.0[outv1];" +//图片加滤镜，改变图片的宽高
                "[outv0][outv1]overlay=0:0",//视频和图片合并
                "-preset", "superfast",
                outPath};

        execute(cmd,listener);
    }

    /**
     * gif转成视频
     *
     * @param source :要转为视频的gif
     * @param dest   :转码后的视频
     */
    public static void gif2Video(String source,String dest,OnFFReulstListener listener){
        // Width 420 with height -2 keeps the aspect ratio and rounds the height to an even number,
        // as yuv420p needs.
        String[] cmd={"ffmpeg", "-y", "-i", source, "-vf", "scale=420:-2,format=yuv420p", dest};
        execute(cmd,listener);
    }

    /**
     * png转视频
     */
    public static void png2Video(String inPath,String outPath,OnFFReulstListener listener){
        // Loops one image at 25 fps for 10 s with a zoompan that shifts x each frame, giving a
        // clip of 250 frames.
        String[] cmd = {"ffmpeg",
                "-y",//覆盖输出文件
                "-loop", "1",
                "-r", "25",
                "-i", inPath,
                "-vf", "zoompan=z=1.1:x='if(eq(x,0),100,x-1)':s='960*540'",
                "-t", "10",
                "-pix_fmt", "yuv420p",
                outPath};
        execute(cmd,listener);
    }

    /**
     * 视频转成gif
     *
     * @param source :要转为gif的视频
     * @param dest   :转码后的gif图片
     */
    public static void video2Gif(String source,String dest,OnFFReulstListener listener){
        // Only the first 7 s are taken, at 5 fps and a fixed 280x606 size, so the GIF has at most
        // 35 frames.
        String[] cmd = {"ffmpeg",
                "-y",//覆盖输出文件
                "-ss", "0", "-t", "7",
                "-i", source,
                "-r", "5",
                "-s", "280x606",
                "-preset", "superfast",
                dest};
        execute(cmd,listener);
    }

    /**
     * 视频加速
     *
     * @param videoSource:输入视频
     * @param incrementSpeed:加速比例
     * @param videoDest:输出视频
     */
    public static void videoSpeed(String videoSource, float incrementSpeed, String videoDest,OnFFReulstListener listener) {
        // Video timestamps are divided and audio tempo multiplied by the same factor, so both stay
        // in sync: 2.0 halves the duration, 0.5 doubles it.
        String[] cmd = {"ffmpeg",
                "-y",//覆盖输出文件
                "-i", videoSource,//输入文件
                "-filter_complex",//复杂的过滤器
                "[0:v]setpts=PTS/" + incrementSpeed + "[v];" +//`incrementSpeed`帧频的增长倍数。范围[2.0-0.5]等于[2-X,0.5X]
                "[0:a]atempo=" + incrementSpeed + "[a]",
                "-map", "[v]", "-map", "[a]", "-preset", "superfast",
                videoDest};
        execute(cmd,listener);
    }

    /**
     * 视频增加封面。
     *
     * @param inPath:输入视频
     * @param picPath     ：封面
     * @param time         ：封面留下的时间
     * @param outPath       ：输出视频
     */
    public static void addVideHeaderPng(String inPath, String picPath, float time, String outPath,OnFFReulstListener listener) {
        // Input 0 is the cover repeated at one frame per second for time seconds, input 1 the
        // video, input 2 silent stereo audio of the same length. The silence is joined before the
        // video's audio so sound lines up with the cover segment; the video must have an audio
        // stream for [1:a]. time 2.5 is written as -t 2.5.
        String[] cmd = {"ffmpeg",
                "-y",//覆盖输出文件
                "-loop", "1",//循环输入文件时为1，否则为0
                "-framerate", "1", //将输入帧率设置成1帧/sec
                "-t", ""+time, //图片在视频中显示的时间
                "-i", picPath,//指定第一个封面图文件路径
                "-i", inPath,
                "-f", "lavfi",//-f指的是底层框架类型，lavfi指的是libavfilter输入虚拟设备，它没有文件或者tcp之类的概念，输入-i 只支持这一个文件
                "-t", ""+time,
                "-i", "anullsrc=channel_layout=stereo:sample_rate=44100",//生成一个空音频文件(channel_layout指令声道布局类型, sample_rate指令采样率44100)
                "-filter_complex",//复杂的过滤器
                "[0:v]scale=iw:ih[outv0];" +
                "[1:v]scale=iw:ih[outv1];" +
                "[outv0][outv1]concat=n=2:v=1:a=0:unsafe=1[outv];" +//数据流连接，n指输入视频的片断数，v指输出视频流的数目，a指输出音频流的数目，unsafe(绕过安全过滤)
                "[2:a][1:a]concat=n=2:v=0:a=1[outa]",//视频片段的合并
                "-map", "[outv]",
                "-map", "[outa]",
                "-r", "15",//设置帧速率，默认25
                "-b", "1M",//设置比特率
                "-f", "mp4",//指定输出文件、输入文件或者设备的格式为mp4
                "-vcodec", "libx264",//使用x264的视频编码方式
                "-c:a", "aac",//AAC(高级音频编码)是一种专为音频数据压缩的文件格式，比MP3格式压缩率更高
                "-pix_fmt", "yuv420p",//指定输出视频的像素格式为YUV Planar 420
                "-s", "960x540",//指定输出视频的分辨率为960x540
                "-preset", "superfast",
                outPath};

        execute(cmd,listener);
        //一个视频的静帧不作任何处理，就封面图片往下播放time秒
    }

    /**
     * 视频末尾增加图片。
     *
     * @param inPath:输入视频
     * @param pngPath     ：片尾图片
     * @param time         ：图片留下的时间
     * @param outPath       ：输出视频
     */
    public static void addVideFooterPng(String inPath,String pngPath, float time, String outPath,OnFFReulstListener listener) {
        // Same layout as the header case with the order reversed: inputs are 0 video, 1 image at
        // 25 fps for time seconds, 2 silence, and the silence is appended after the video's own
        // audio.
        String[] cmd = {"ffmpeg",
                "-y",//覆盖输出文件
                "-i", inPath,//输入文件
                "-loop", "1",
                "-framerate", "25", //将输入帧率设置成25帧/sec
                "-t", ""+time, //图片在视频中显示的时间
                "-i", pngPath,
                "-f", "lavfi",//-f指的是底层框架类型，lavfi指的是libavfilter输入虚拟设备，它没有文件或者tcp之类的概念，输入-i 只支持这一个文件
                "-t", ""+time,//生成一个空音频文件的时间
                "-i", "anullsrc=channel_layout=stereo:sample_rate=44100",//生成一个空音频文件(channel_layout指令声道布局类型, sample_rate指令采样率44100)
                "-filter_complex",//复杂的过滤器
                "[0:v]scale=iw:ih[outv0];" +
                "[1:v]scale=iw:ih[outv1];" +
                "[outv0][outv1]concat=n=2:v=1:a=0:unsafe=1[outv];" +//数据流连接，n指输入视频的片断数，v指输出视频流的数目，a指输出音频流的数目，unsafe(绕过安全过滤)
                "[0:a][2:a]concat=n=2:v=0:a=1[outa]",
                "-map", "[outv]",
                "-map", "[outa]",
                "-r", "25",//设置帧速率，默认25
                "-b", "1M",//设置比特率
                "-f", "mp4",//指定输出文件、输入文件或者设备的格式为mp4
                "-vcodec", "libx264",//使用x264的视频编码方式
                "-c:a", "aac",//AAC(高级音频编码)是一种专为音频数据压缩的文件格式，比MP3格式压缩率更高
                "-pix_fmt", "yuv420p",//指定输出视频的像素格式为YUV Planar 420
                "-s", "960x540",//指定输出视频的分辨率为960x540
                "-preset", "superfast",
                outPath};
        execute(cmd,listener);
    }

    /**
     * Images to video
     *
	 * @param picturesPattern
     * @param cutVideoSegment:输入文件个数
     * @param outPath
     * @param music
     * @param listener
     */
    public static void picsToVideo(String picturesPattern, int cutVideoSegment, String outPath, String music, OnFFReulstListener listener) {
        // Input rate 0.2 fps shows each image for 5 s, and -t is cutVideoSegment × 5, so 3 images
        // give a 15 s video at 30 fps. This calls cmdMethod directly, so an exception while
        // starting reaches the caller instead of onError.
        List<String> cmdList = new ArrayList<>();

        cmdList.add("ffmpeg");
        cmdList.add("-r");
        cmdList.add("0.2");
        cmdList.add("-f");
        cmdList.add("image2");
        cmdList.add("-i");
        cmdList.add(picturesPattern);

        // The music input and the ADTS-to-ASC bitstream filter are added only when a music path is
        // given.
        if (!TextUtils.isEmpty(music)) {
            cmdList.add("-i");
            cmdList.add(music);
            cmdList.add("-absf");
            cmdList.add("aac_adtstoasc");
        }

        cmdList.add("-r");
        cmdList.add("30");
        cmdList.add("-t");
        cmdList.add(cutVideoSegment*5 + "");
        cmdList.add(outPath);

        cmdMethod(buildCmd(cmdList), listener);
    }

    //裁剪视频
    public static void cropVideo(String fileName, String outPath, long cutStart, long cutEnd,OnFFReulstListener listener){
        // cutStart and cutEnd are milliseconds turned into whole seconds by integer division: 1500
        // and 4200 give -ss 1 and -t 2. -codec copy avoids re-encoding, and like picsToVideo this
        // bypasses execute's catch.
        List<String> cmdList = new ArrayList<>();
        cmdList.add("ffmpeg");
        cmdList.add("-y");
        cmdList.add("-ss");
        cmdList.add( cutStart/1000 + "" );
        cmdList.add("-t");
        cmdList.add((cutEnd - cutStart)/1000 + "");
        cmdList.add("-accurate_seek");
        cmdList.add("-i");
        cmdList.add(fileName);
        cmdList.add("-codec");
        cmdList.add("copy");
        cmdList.add(outPath);
        cmdMethod(buildCmd(cmdList), listener);
    }

    /**
     * Video to video of reverse play
     *
     * @param videoSourcePath
     * @param videoTaragetPath
     * @param listener
     */
    public static void revVideo(String videoSourcePath, String videoTaragetPath, OnFFReulstListener listener) {
        // The reverse filter applies to video only; the audio stream is not reversed by it.
        String[] cmd = {"ffmpeg", "-i", videoSourcePath, "-vf", "reverse", "-y", videoTaragetPath};
        execute(cmd,listener);
    }

    /**
     * Runs the command, one argument per element, so a path with a space stays one argument.
     *
     * @param cmd
     * @param listener
     */
    public static void execute(String[] cmd, OnFFReulstListener listener) {
        // Only exceptions thrown while setting up the run are caught here; failures during the run
        // arrive through the subscriber's onError instead.
        try {
            cmdMethod(cmd,listener);
        }catch (Exception e){
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    /**
     * Every callback checks for a null listener, so a command can run with nobody listening.
     */
    private static void cmdMethod(String[] cmd,OnFFReulstListener onFFReulstListener){
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(cmd)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        if (onFFReulstListener != null) {
                            onFFReulstListener.onFinish();
                        }
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        if (onFFReulstListener != null) {
                            onFFReulstListener.onProgress(progress, progressTime);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (onFFReulstListener != null) {
                            onFFReulstListener.onCancel();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (onFFReulstListener != null) {
                            onFFReulstListener.onError(message);
                        }
                    }
                });
    }

    /**
     * Asks the library to exit the running command; any exception is printed and ignored.
     */
    public static void canlel() {
        try {
            RxFFmpegInvoke.getInstance().exit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the empty string when the library call throws, otherwise whatever getMediaInfo
     * returns.
     */
    public static String getInfo(String inputPath) {
        String info = "";
        try {
            info= RxFFmpegInvoke.getInstance().getMediaInfo(inputPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * cmdList to cmd[]
     */
    public static String[] buildCmd(List<String> cmdList) {
        // Copies in list order, so argument order is kept; an empty list gives an empty array.
        String[] cmd = new String[cmdList.size()];
        for (int i = 0; i < cmdList.size(); i++) {
            cmd[i] = cmdList.get(i);
        }
        return cmd;
    }

    /**
     * RxFFmpegCommandList : To build the ffmpeg code.
     */
    public static String[] buildCmdDemo() {
        // Builds a fixed boxblur command over hard-coded input and output paths with
        // RxFFmpegCommandList and returns its array.
        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        cmdList.append("-i");
        cmdList.append("/storage/emulated/0/1/input.mp4");
        cmdList.append("-vf");
        cmdList.append("boxblur=5:1");
        cmdList.append("-preset");
        cmdList.append("superfast");
        cmdList.append("/storage/emulated/0/1/result.mp4");
        return cmdList.build();
    }
}
