/*
 * Installs itself as the process-wide handler for uncaught exceptions and can write a throwable to
 * a timestamped log file under the app's external files directory. Any extra key-value lines are
 * written ahead of the trace. init must run first so that the context and the previous default
 * handler are stored. handleException is the entry point that actually writes a log.
 */
package com.bridetra.platform.single.service;

import android.content.Context;
import android.os.Environment;

import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static Logger LOG = Logger.getLogger(CrashHandler.class.getName());
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    // CrashHandler实例
    private static CrashHandler INSTANCE = new CrashHandler();
    // 程序的Context对象
    private Context context;
    // 写入崩溃日志的附加键值信息
    private Map<String, String> extraInfo = new HashMap<String, String>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {
    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化，注册为默认的异常处理器
     */
    public void init(Context context) {
        this.context = context;
        // The earlier handler is kept before the replacement, since after
        // setDefaultUncaughtExceptionHandler it can no longer be read back.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    }

    /**
     * 将异常信息写入崩溃日志
     */
    public void handleException(Throwable throwable) {
        writeCrashLog(throwable);
    }

    // 返回日志文件名，出错时返回null
    private String writeCrashLog(Throwable ex) {
        StringBuffer infos = new StringBuffer();
        // Each extra entry becomes one "key=value" line ahead of the stack trace; the map starts
        // empty, so by default only the trace is written.
        for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            infos.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Loops down the cause chain until getCause returns null, printing each level's trace
        // after the top one.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        infos.append(result);

        // 保存文件
        try {
            long timeStamp = System.currentTimeMillis();
            Calendar now = Calendar.getInstance();
            StringBuffer tempBuf = new StringBuffer("crash-");
            tempBuf.append(now.get(Calendar.YEAR)).append("-")
                   .append(now.get(Calendar.MONTH)).append("-")
                   .append(now.get(Calendar.DATE)).append("-").append(now.get(Calendar.HOUR))
                   .append("-").append(now.get(Calendar.MINUTE)).append("-")
                   .append(now.get(Calendar.SECOND));
            // The millisecond suffix keeps two crashes in the same second apart, because the
            // calendar fields alone only resolve to the second.
            String fileName = tempBuf.toString() + "-" + timeStamp + ".log";
            String storageState = Environment.getExternalStorageState();
            // Writes only when external storage is mounted and the directory is known. Otherwise
            // nothing is written but the file name is still returned, so a non-null result does
            // not prove that a file exists.
            if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                if (AppInfoUtil.externalFilesDir != null) {
                    String path = AppInfoUtil.externalFilesDir.toString() + CRASH_LOG_DIR;
                    File dir = new File(path);
                    if (!dir.exists()) {
                        // mkdirs also creates missing parent folders. Its result is not checked,
                        // so a failure surfaces as an exception from the stream below and leads to
                        // the null return.
                        dir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(path + fileName);
                    // getBytes encodes with the platform default charset.
                    fos.write(infos.toString().getBytes());
                    fos.close();
                }
            }
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Begins and ends with a slash, so appending it to the directory and then the file name gives
     * a well-formed path.
     */
    public static final String CRASH_LOG_DIR = "/singlesdk/crashlog/";
}
