/*
 * Integer codes naming playback, device and control-screen events, grouped into numeric blocks.
 * The 1000s cover service calls and shutdown or reboot. The 2000s cover song actions, with
 * sub-blocks from 2100 to 2700 for mute and playback tracks, volumes and tone, scoring, recording,
 * games, sound effects and atmosphere effects. All values are distinct, so a receiver can tell
 * events apart by the int alone.
 */
package com.torvania.vod.data.constants;

/**
 * @ClassName PlayEventKeys
 * @Description 播放、控制页面相关的事件类型常量
 */
public class PlayEventKeys {

    /**
     * 关机、重启
     */
    public static final int COMPUTER_SHUTDOWN = 1100;
    /**
     * The shutdown and reboot pair uses the 1100 block while service calls use 1000, although they
     * are declared in the reverse order.
     */
    public static final int COMPUTER_REBOOT = 1101;
    

    /**
     * 呼叫、取消呼叫
     */
    public static final int SERVICE_REQUEST = 1000;
    public static final int SERVICE_CANCEL = 1001;

    /**
     * 点歌、切歌、重播、重新演唱、停止演唱
     */
    public static final int SELECT_SONG = 2000;
    public static final int NEXT_SONG = 2001;
    public static final int NEXT_SONG_DEFUALT = 2002;
    public static final int REPLAY = 2003;
    public static final int RESET_PLAY = 2004;
    public static final int STOP_PLAY = 2005;
    /**
     * NEXT_SONG_DESIGNATED takes 2006, the next free value after the other song actions.
     */
    public static final int NEXT_SONG_DESIGNATED = 2006;

    /**
     * 静音、取消静音
     */
    public static final int MUTE_UNMUTE = 2100;
    /**
     * Toggles come as triples: one combined switch plus separate on and off codes, so a sender can
     * either flip a state or force it.
     */
    public static final int MUTE = 2101;
    public static final int UNMUTE = 2102;

    /**
     * 播放暂停、原唱与伴唱、旋律、学唱
     */
    public static final int PLAY_PAUSE = 2103;
    public static final int PLAY = 2104;
    public static final int PAUSE = 2105;
    public static final int VOCAL_KARAOKE = 2106;
    public static final int VOCAL = 2107;
    public static final int KARAOKE = 2108;
    public static final int MELODY = 2109;
    public static final int LEARNSING = 2110;
    /**
     * KEEP_TRACK ends the 2103–2111 playback range, which shares the 2100 block with the mute
     * codes.
     */
    public static final int KEEP_TRACK = 2111;

    /**
     * 歌曲音量、麦克风音量、混响、音调
     */
    public static final int MUSIC_VOLUME_ADD = 2201;
    public static final int MUSIC_VOLUME_SUBTRACT = 2202;
    /**
     * Each adjustable level has ADD and SUBTRACT steps plus a SET code; tone also has
     * TONE_STANDARD.
     */
    public static final int MUSIC_VOLUME_SET = 2203;

    public static final int MIC_VOLUME_ADD = 2204;
    public static final int MIC_VOLUME_SUBTRACT = 2205;
    public static final int MIC_VOLUME_SET = 2206;

    public static final int MIX_VOLUME_ADD = 2207;
    public static final int MIX_VOLUME_SUBTRACT = 2208;
    public static final int MIX_VOLUME_SET = 2209;

    public static final int TONE_ADD = 2210;
    public static final int TONE_SUBTRACT = 2211;
    public static final int TONE_STANDARD = 2212;
    public static final int TONE_SET = 2213;

    /**
     * 打分 开关、打开、关闭
     */
    public static final int SCORE = 2303;
    /**
     * Unlike MUTE_UNMUTE and PLAY_PAUSE, the scoring and recording toggles take the x03 value
     * after their open/close or start/stop pair, so the toggle is not the lowest value in its
     * group.
     */
    public static final int SCORE_OPEN  = 2301;
    public static final int SCORE_CLOSE = 2302;

    /**
     * 录音开关、开始、停止
     */
    public static final int RECORD = 2403;
    public static final int RECORD_START = 2401;
    public static final int RECORD_STOP = 2402;

    /**
     * 游戏 开始、退出
     */
    public static final int GAME_START = 2501;
    public static final int GAME_STOP = 2502;

    /**
     * 麦克风效果调节（标准、剧场、专业、魔幻）
     */
    public static final int MIC_EFFECT_STANDARD = 2601;
    /**
     * Microphone effects (2601–2604) and song sound effects (2605–2609) share the 2600 block.
     */
    public static final int MIC_EFFECT_THREATER = 2602;
    public static final int MIC_EFFECT_PROFESSIONAL = 2603;
    public static final int MIC_EFFECT_MAGIC = 2604;

    /**
     * 歌曲音效调节（标准、剧场、专业、魔幻、自动）
     */
    public static final int MUSIC_SOUND_STANDARD = 2605;
    public static final int MUSIC_SOUND_THEATER = 2606;
    public static final int MUSIC_SOUND_PROFESSIONAL = 2607;
    public static final int MUSIC_SOUND_MAGIC = 2608;
    public static final int MUSIC_SOUND_AUTO = 2609;

    /**
     * 气氛效果
     */
    public static final int ATMOSPHERE_APPLAUSE = 2701;
    /**
     * Atmosphere effects run from 2701 to 2706 and have no toggle or set variants.
     */
    public static final int ATMOSPHERE_PRAISE = 2702;
    public static final int ATMOSPHERE_FLOWER = 2703;
    public static final int ATMOSPHERE_HUGS = 2704;
    public static final int ATMOSPHERE_EGGS = 2705;
    public static final int ATMOSPHERE_AMAZED = 2706;


}
