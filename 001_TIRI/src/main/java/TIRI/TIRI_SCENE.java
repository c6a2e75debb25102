/*
 * Int scene codes run from 0 to 30, with a MAX of 31. Each code is used once, and declaration
 * order matches numeric order. NULL is 0, the default of an unset int field such as
 * CacheData.iScene. Instances carry no state.
 */
package TIRI;

/**
 *   命令场景范围
 **/
public final class TIRI_SCENE implements java.io.Serializable
{

    //无
    public static final int _TIRI_SCENE_NULL = 0;
    //打电话
    public static final int _TIRI_SCENE_CALL = 1;
    //发消息
    public static final int _TIRI_SCENE_MESSAGE = 2;
    //闹铃
    public static final int _TIRI_SCENE_ALARM = 3;
    //通信录
    public static final int _TIRI_SCENE_COMMRECORD = 4;
    //天气查询
    public static final int _TIRI_SCENE_WEATHER = 5;
    //终端应用
    public static final int _TIRI_SCENE_APP = 6;
    //浏览器
    public static final int _TIRI_SCENE_BROWSER = 7;
    //亮屏/息屏
    public static final int _TIRI_SCENE_LANDW = 8;
    //指令介绍
    public static final int _TIRI_SCENE_INSTRUCT = 9;
    //备忘录
    public static final int _TIRI_SCENE_MEMORANDUM = 10;
    //快捷设置
    public static final int _TIRI_SCENE_SET_FUNCTION = 11;
    //FAQ
    public static final int _TIRI_SCENE_FAQ = 12;
    //美食
    public static final int _TIRI_SCENE_MEISHI = 13;
    // 音乐
    public static final int _TIRI_SCENE_MUSIC = 14;
    // 笑话
    public static final int _TIRI_SCENE_JOKE = 15;
    // 小算盘
    public static final int _TIRI_SCENE_CALCULATOR = 16;
    // 终端响应
    public static final int _TIRI_SCENE_TERMINAL = 17;
    // 星座
    public static final int _TIRI_SCENE_ASTRO = 18;
    // 航班、列车询问透传
    public static final int _TIRI_SCENE_INFO_QUERY = 19;
    // 航班透明传输
    public static final int _TIRI_SCENE_TRAILER = 20;
    // 导航
    public static final int _TIRI_SCENE_NAVIGATION = 21;
    // 跳转识别层的业务
    public static final int _TIRI_SCENE_DIALOG_GUIDE = 22;
    // 影讯
    public static final int _TIRI_SCENE_MOVIE = 23;
    /**
     * From here to 30 the scenes have no descriptive comment, but they carry on the unbroken
     * sequence.
     */
    public static final int _TIRI_SCENE_CAIDAN = 24;
    public static final int _TIRI_SCENE_SECRETWORD = 25;
    public static final int _TIRI_SCENE_VIDEO = 26;
    public static final int _TIRI_SCENE_NOVEL = 27;
    public static final int _TIRI_SCENE_NEWS = 28;
    public static final int _TIRI_SCENE_GREETINGTIP = 29;
    public static final int _TIRI_SCENE_TRAIN = 30;
    /**
     * MAX equals the number of scenes from 0 to 30, so an array of this length indexes every
     * scene. Adding a scene at 31 means raising MAX to 32.
     */
    public static final int _TIRI_SCENE_MAX = 31;

    public TIRI_SCENE()
    {
    }

}
