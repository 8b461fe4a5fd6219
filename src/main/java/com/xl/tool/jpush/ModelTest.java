package com.xl.tool.jpush;

import android.content.Context;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.HashSet;

public class ModelTest {
    public static  int sequence;

    /***
     * 初始化推送服务
     * @param context Activity
     */
    public static void init(Context context){
        // Every JPush call in this class runs only on Lollipop (API 21) or later, so on older
        // devices each method does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JPushInterface.setDebugMode(true);
            JPushInterface.init(context);
        }
    }

    /***
     * 停止推送服务
     * @param context
     *
     */
    public static void stopPush(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        JPushInterface.stopPush(context);
    }

    /***
     * 恢复推送服务
     * JPush 提供了停止推送服务及恢复推送服务的接口。
     * jpush sdk 默认为推送服务为开启状态，如果需要关闭，
     * 可以调用此 API 关闭推送服务。在推送服务关闭后，极光的服务器不会再向当前设备推送任何信息。
     * 当需要重新启动 jpush 推送服务时，可以调用恢复服务的 API 接口，在调用此方法后，jpush 将恢复连接极光服务器，并重新开始推送服务。
     *
     * @param context
     *
     */
    public static void resumePush(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        JPushInterface.resumePush(context);
    }

    /***
     * 返回推送服务开关状态
     * @param context
     * @return false：表示推送服务开着false；true：表示推送服务关闭了
     */
    public static boolean isPushStop(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
       return JPushInterface.isPushStopped(context);
        // Below Lollipop this returns false, the same value that means the push service is
        // running.
        return false;
    }

    /***
     * 设置通道id
     * @param context
     * @param id
     */
    public static void setChannel(Context context,String id){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JPushInterface.setChannel(context, id);
        }
    }

    /***
     * 设置mobile number 属性
     *
     * 除了使用别名功能之外，jpush sdk 提供
     * 了 mobile number 属性的设置接口。
     * 利用此接口，在应用中可以方便的
     * 设置特殊属性的推送，例如根据客户
     * 的手机号码设置的推送信息。一旦
     * 设置了手机号码，只需要使用该手机
     * 号码既可以收到这条特殊的信息，
     * 使用方式与 alias 一样。
     * @param context
     *
     * @param mobile13
     */
    public static  void setPhone(Context context,String mobile13){
        // The static sequence is shared with setAlias and goes up before every call, so each
        // request is sent with a new sequence number.
        sequence ++;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        JPushInterface.setMobileNumber(context,sequence,mobile13);
    }

    /***
     * 设置标签
     * 在应用内为用户设置标签。其标签的目是为了方便管理用户目标机群，方便更灵活的推送消息到指定的人群。
     * 也可以方便快捷的使用标签来过滤推送用户。
     * @param context
     * @param str
     */
    public static void setTag (Context context,String str){
        ArrayList<String> list = new ArrayList<>();
        HashSet<String> set = new HashSet<>();
        set.add(str);
        list.add(str);

        // Tags are sent with a fixed sequence of 1, unlike setAlias and setPhone; the set holds
        // only the single given tag.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
         JPushInterface.setTags(context,1,set);
    }

    /***
     * 设置别名
     * 给每台安装应用的设备，按应用中的业务逻辑进行目标设备ANDRESS格式的化，然后设置下去
     * 比如: 手机号、用户ID或自定义的字符串，就可以实现更加灵活的推送
     * @param context
     * @param alia
     */
    public static  void setAlias(Context context,String alia){
        sequence ++;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        JPushInterface.setAlias(context,sequence,alia);
    }


}
