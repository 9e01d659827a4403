/*
 * Broadcasts a string to UDP port 8888 as a series of one-byte multicast packets whose destination
 * addresses carry the data. Config stores the text after Base64Coder.encodeString, plus the
 * duration and the callback, and must run before start. start runs one Timer with two tasks: a 100
 * ms task that sends the whole frame, and a 1 s task that reports progress on the main thread and
 * cancels the shared Timer once the duration is reached. stop ends a run early, and the single
 * instance and its socket are reused across runs.
 */
package com.syvitia.android.addcamera;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 *从发送端发送组播数据
 */
public class MulticastSender {
    private static final String TAG = "MulticastSender";



    private static MulticastSender instance = null;
    private Timer mTimer;
    private ISenderStateCallback mISenderStateCallback = null;
    private Handler mHandler = null;
    private DatagramSocket mDatagramSocket = null;


    private int sendDuration = 1;// UI传进来的发送时间,默认1秒
    private String sendString = null;

    private MulticastSender(){
        mHandler = new Handler(Looper.getMainLooper());//获取主线程的handler
        try {
            mDatagramSocket = new DatagramSocket();// 初始化后可以多次使用
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public static MulticastSender GetInstance(){
        if (instance == null){
            instance = new MulticastSender();
        }
        return instance;
    }

    /**
     * <p>
     *配置发送的内容,时长及状态回调
     * @param send_duration 发送的时间,单位为秒,传0时为4秒
     */
    public MulticastSender Config(String send_str,int send_duration,ISenderStateCallback issc){
        if(send_str==null||issc == null){
            throw new NullPointerException("发送的字符串,状态回调接口不能为空");
        }
        // Zero maps to 4 seconds; any other value is kept exactly as given.
        sendDuration = send_duration == 0 ? 4 : send_duration;
        // The stored string is the encoded form, so packet addresses are built from its characters
        // and length, not from send_str.
        sendString = Base64Coder.encodeString(send_str);
        mISenderStateCallback = issc;
        return this;
    }

    /**
     * <p>
     * 启动发送逻辑
     */
    public void start(){
        Log.i("MulticastSender","----------start()----------");
        // OnStart fires before any packet is sent; Config must have run first, or the callback and
        // sendString are still null.
        mISenderStateCallback.OnStart();

        // Cancelling the earlier Timer keeps a second start from leaving two send loops and two
        // progress counters running.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // 定时循环发送
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendData(sendString);
            }
        }, 0, 100);// 每隔100ms就发送一次

        // 每秒在主线程回调一次发送进度
        mTimer.schedule(new TimerTask() {
            // Counts elapsed seconds and is only read and written inside the posted Runnable, on
            // the main thread. With sendDuration 4, OnSending receives 0, 1, 2, 3, 4 and OnStop
            // follows the fifth call, about 4 s after start.
            int index = 0;
           @Override
            public void run() {
               mHandler.post(new Runnable() {
                   @Override
                   public void run() {
                       mISenderStateCallback.OnSending(index);

                       if (index == sendDuration) {

                           mISenderStateCallback.OnStop();
                           mTimer.cancel();//系统会定时运行,所以此处可以执行取消!
                           mTimer.purge();// 加上此行系统才彻底停止所有计时器!
                       }
                       index++;
                   }
               });
            }
        }, 0, 1000);

    }
    /**
     * <p>
     * 中途停止发送
     */


    public void stop(){
        Log.i("MulticastSender","----------stop()----------");
        mISenderStateCallback.OnStop();
        // mTimer and the callback are only set by Config and start, so stop needs start to have
        // run first.
        mTimer.cancel();//系统会定时运行,所以此处可以执行取消!
        mTimer.purge();// 加上此行系统才彻底停止所有计时器!
    }
    /**
     * <p>
     * 发送数据函数
     */

    private void sendData(String stringData){
        byte[] byteData;
        InetAddress address;
        // ip（234.123.234）(str.length())，port：8888（开始标记）
        try {
            // Start marker: the last octet is the encoded length, so a 12-character string goes to
            // 234.123.234.12.
            address = InetAddress.getByName("234.123.234."+stringData.length());
            byteData = "0".getBytes();// 随便放一个数据,可以传递更多信息!
            mDatagramSocket.send(new DatagramPacket(byteData, byteData.length, address, 8888));
            mDatagramSocket.send(new DatagramPacket(byteData, byteData.length, address, 8888));// 发送两遍，防止网络原因导致数据非正常丢失


        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }



        // 发送有效数据,ip(234.234.i)（charData[i]），port：8888
        for (int i = 0; i < stringData.length(); i++) {
            try {
                address = InetAddress.getByName("234.234."+ i +"."+ (int)stringData.charAt(i));
                byteData = "0".getBytes();
                mDatagramSocket.send(new DatagramPacket(byteData, byteData.length, address, 8888));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }

        // ip（234.123.235）(str.length)，port：8888（结束标记）
        try {
            // The end marker repeats the length under 234.123.235, so a receiver can bound one
            // frame; unlike the start marker, it is sent only once.
            address = InetAddress.getByName("234.123.235."+stringData.length());
            byteData = "0".getBytes();
            mDatagramSocket.send(new DatagramPacket(byteData, byteData.length, address, 8888));


        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
}
