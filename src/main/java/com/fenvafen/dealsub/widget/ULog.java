/*
 * Writes log lines to Logcat, mostly under the tag "applog", only while a regular file named
 * shl.debug exists at the root of external storage. isDebug checks the file system on every call,
 * so creating or removing the file switches logging on or off while the app runs. Most methods
 * also skip empty messages.
 */
package com.fenvafen.dealsub.widget;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 
 * 仅当外部存储根目录下存在文件 shl.debug 时输出日志
 */
public class ULog
{
    private static final String TAG = "applog";

    public static final int  TEST_TAG = 2;

    public static void d(String info)
    {
		if (isDebug()&&!TextUtils.isEmpty(info))
        {
        	Log.d(TAG, info);
        }
    }
    
    public static void w(String tag,String info)
    {
		if (isDebug()&&!TextUtils.isEmpty(info))
        {
        	Log.w(tag, info);
        }
    }
    
    public static void i(String info)
    {
		if (isDebug()&&!TextUtils.isEmpty(info))
        {
        	Log.i(TAG, info);
        }
    }
    
    /**
     * Logs under "applog." plus subTAG; for example, subTAG "net" gives "applog.net". Unlike
     * d(String), an empty message is still logged.
     */
    public static void d(String info,String subTAG)
    {
    	if(isDebug()){
    		Log.d(TAG+"."+subTAG, info);
    	}
    }

    public static void e(String info)
    {
		if (isDebug()&&!TextUtils.isEmpty(info))
        {
            Log.e(TAG, info);
        }
    }

	/**
	 * A directory named shl.debug does not count; only a regular file turns logging on.
	 */
	public static boolean isDebug() {
        File f = new File(Environment.getExternalStorageDirectory() + "/shl.debug");
        if (f.exists() && f.isFile())
        {
        	return true;
        }
		return false;
    }
    
    public static void systemOut(String message)
    {
    	if(isDebug()){
    		System.out.println(message);
    	}
    }
}
