/*
 * Singleton wrapper around a native stack-blur routine. The first getInstance call loads one of
 * two builds of the blur library on SDK levels above 10. stackBlur forwards to the native method
 * only after a successful load, and otherwise does nothing.
 */
package com.tencent.mtt.browser.multiwindow;

import android.graphics.Bitmap;

import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.DeviceUtils2;

public class libblur {
    
    private static libblur instance = null;
    private static boolean loaded = false;
    
    public static libblur getInstance() 
    {
        if (instance == null) {
            instance = new libblur();
            loadNativeLibrary();
        }
        return instance;
    }
    
    private static boolean isArmV7Cpu()
    {
        // Both tests must pass: the CPU family must equal 1, and the feature mask must share a bit
        // with 5, that is, bit 0 or bit 2.
        return ( CpuInfoUtils.getCpuFamily() == 1)
                && (( CpuInfoUtils.getCpuFeatures() & 5L) != 0L);
    }
    
    private static void loadNativeLibrary() {
        int version = DeviceUtils2.getSdkVersion();
        try
        {
            if( version > 10 )
            {
                if( isArmV7Cpu())
                    FileUtils.loadLibrary("blur_armv7");
                else
                    FileUtils.loadLibrary("blur_armv5");
                loaded = true;
            }
        }catch( Error e){
        }
        catch( Exception e){
        }
    }
    
    public void stackBlur(Bitmap bitmap, int range) {
        if( loaded)
            nativeStackBlur(bitmap, range);
    }

    public native void nativeStackBlur(Bitmap bitmap, int range);

}
