package com.torvalia.venture.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.torvalia.venture.R;

/**
 * 创建一个异常实体类，用来处理程序产生的异常
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "AppException";

    public final static int TYPE_NO_CONNECTION = 1;
    public final static int TYPE_TIME_OUT = 2;
    public final static int TYPE_CODE = 3;
    public final static int TYPE_JSON = 4;
    private Context mCtx;
    private int mType;

    private int mCode;
    private Throwable mEx;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Handler form, used only through getUncaughtExceptionHandler. Only this constructor sets
     * mCtx, which uncaughtException needs. The error-value constructors leave it null.
     */
    private AppException(Context ctx) {
        this.mCtx = ctx;
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Error-value form. mCode stays 0 for every type except TYPE_CODE.
     */
    private AppException(int type, Throwable ex) {
        this.mType = type;
        this.mEx = ex;
    }

    private AppException(int type, int code, Throwable ex) {
        this.mType = type;
        this.mCode = code;
        this.mEx = ex;
    }

    public static AppException noConnection(Throwable ex) {
        return new AppException(TYPE_NO_CONNECTION, ex);
    }

    public static AppException timeout(Throwable ex) {
        return new AppException(TYPE_TIME_OUT, ex);
    }

    public static AppException code(int code, Throwable ex) {
        return new AppException(TYPE_CODE, code, ex);
    }

    public static AppException json(Throwable ex) {
        return new AppException(TYPE_JSON, ex);
    }

    /**
     * An mType outside the four constants returns "". For TYPE_CODE, mCode is formatted into the
     * text, e.g. code 500 fills the argument of err_access_server.
     */
    public String getAppExceptionMsg(Context cxt) {
        String msg = "";
        switch (this.mType) {
            case TYPE_NO_CONNECTION:
                msg = cxt.getString(R.string.err_no_network_connection);
                break;
            case TYPE_TIME_OUT:
                msg = cxt.getString(R.string.err_timeout);
                break;
            case TYPE_CODE:
                msg = cxt.getString(R.string.err_access_server, mCode);
                break;
            case TYPE_JSON:
                msg = cxt.getString(R.string.err_json);
                break;
        }

        return msg;
    }

    public Throwable getAppExceptionThrowable() {
        return this.mEx;
    }

    /**
     * Same type-to-text mapping as getAppExceptionMsg, so when a type is added both switches must
     * change together.
     */
    public void toast(Context context) {
        String msg = "";
        switch (this.mType) {
            case TYPE_NO_CONNECTION:
                msg = context.getString(R.string.err_no_network_connection);
                break;
            case TYPE_TIME_OUT:
                msg = context.getString(R.string.err_timeout);
                break;
            case TYPE_CODE:
                msg = context.getString(R.string.err_access_server, mCode);
                break;
            case TYPE_JSON:
                msg = context.getString(R.string.err_json);
                break;
        }

        ToastUtils.toast(context, msg);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        try {
            // A NameNotFoundException only skips this log. The toast, the sleep and the process
            // kill below still run.
            PackageInfo pi = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
            sb.append("version_code:").append(pi.versionCode).append('\n').append("version_name:").append(pi.versionName)
                    .append('\n').append("user_info:").append(Build.VERSION.RELEASE).append(',').append(Build.MODEL)
                    .append('\n');
            sb.append("exception:").append(ex.getMessage()).append('\n');
            StackTraceElement[] ales = ex.getStackTrace();
            for (StackTraceElement ale : ales) {
                sb.append(ale.toString()).append('\n');
            }

            Log.d(TAG, sb.toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Toast 显示需要出现在一个线程的消息队列中
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The toast gets its own thread with a Looper because the crashing thread may have
                // no running message loop. Looper.loop() does not return, so this thread lives
                // until killProcess.
                Looper.prepare();
                ToastUtils.toast(mCtx, mCtx.getString(R.string.err_uncaught));
                Looper.loop();
            }
        }).start();

        //使用线程睡眠的方法，是为了让Toast显示的时间长一点
        try {
            // Blocks the crashing thread for 3000 ms so the toast is on screen before the process
            // is killed.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 退出程序
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The given context is kept for the life of the process and used from other threads when a
     * crash happens.
     */
    public static AppException getUncaughtExceptionHandler(Context ctx) {
        return new AppException(ctx);
    }
}
