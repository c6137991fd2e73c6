/*
 * Runs the app's start-up as a fluent chain. init stores the Application that most later steps
 * use, and each with step returns this so the calls can be chained. withSP reads or saves the
 * device MAC, then copies it into AppConstants.System. Steps that pass mApplication get null if
 * init was not called first.
 */
package com.torvania.vod.data.constants;

import android.app.Application;
import android.text.TextUtils;

import com.lei.lib.java.rxcache.RxCache;
import com.tencent.mmkv.MMKV;
import com.torvania.vod.TestDebug;
import com.torvania.vod.manager.ConfigManager;
import com.torvania.vod.manager.HdmiDeviceManager;
import com.torvania.vod.manager.UsbDeviceManager;
import com.torvania.vod.manager.apm.ApmManager;
import com.torvania.vod.utils.MultiLanguageUtils;
import com.torvania.vod.utils.SPUtil;
import com.torvania.vod.utils.log.KLog;

import java.net.NetworkInterface;

import me.jessyan.autosize.AutoSizeConfig;

/**
 * 应用初始化: the start-up chain of MyApplication.onCreate; each step starts the subsystem it names,
 * in the order called.
 */
public class Configurator {
    /**
     * Interfaces are tried in this order and the first one that yields a MAC wins, so eth0 is
     * preferred over wlan0.
     */
    private static final String[] MAC_INTERFACES = {"eth0", "wlan0"};
    /**
     * Double-checked locking: volatile makes the fully built instance visible to other threads
     * once it is assigned.
     */
    private static volatile Configurator mInstance;
    private Application mApplication;

    public static Configurator getInstance() {
        if (mInstance == null) {
            synchronized (Configurator.class) {
                if (mInstance == null) {
                    mInstance = new Configurator();
                }
            }
        }
        return mInstance;
    }

    public Configurator init(Application application) {
        mApplication = application;
        return this;
    }

    /**
     * 文件目录与配置文件 (config.ini)
     */
    public Configurator withResource() {
        PathConstants.init(mApplication);
        ConfigManager.init();
        return this;
    }

    public Configurator withMMKV() {
        MMKV.initialize(mApplication);
        return this;
    }

    /**
     * SharedPreferences, and the device MAC kept there (read from the network interface once).
     */
    public Configurator withSP() {
        SPUtil.init();
        // Hardware is only queried when no MAC is saved yet, so the first MAC found stays fixed
        // across restarts even if the interfaces change later.
        if (TextUtils.isEmpty(SPUtil.getMacAddress())) {
            for (String name : MAC_INTERFACES) {
                String mac = readMac(name);
                if (!TextUtils.isEmpty(mac)) {
                    SPUtil.setMacAddress(mac);
                    SPUtil.setMacSrc(name);
                    break;
                }
            }
        }
        // This copy runs on every start. If no interface gave a MAC, these fields keep whatever
        // SPUtil returns when nothing was stored.
        AppConstants.System.MAC_ADDRESS = SPUtil.getMacAddress();
        AppConstants.System.MAC_SRC = SPUtil.getMacSrc();
        return this;
    }

    private static String readMac(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            // getByName gives null for an unknown interface, and getHardwareAddress can give null
            // when there is no hardware address. Both cases return an empty string.
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                if (mac.length() > 0) {
                    mac.append(':');
                }
                // %02x on a byte gives two lowercase hex digits, with negative bytes shown
                // unsigned; for example, bytes 0x0A and 0xFF give "0a:ff".
                mac.append(String.format("%02x", b));
            }
            return mac.toString();
        } catch (Exception e) {
            KLog.e("读取mac地址失败: " + interfaceName + " error = " + e.getMessage());
            return "";
        }
    }

    public Configurator withLanguage() {
        MultiLanguageUtils.attachBaseContext(mApplication);
        return this;
    }

    public Configurator withApm() {
        ApmManager.init(mApplication);
        return this;
    }

    public Configurator withAutoSize() {
        AutoSizeConfig.getInstance().init(mApplication);
        return this;
    }

    public Configurator withHdmiDevice() {
        HdmiDeviceManager.getInstance().init();
        return this;
    }

    public Configurator withUsbDevice() {
        UsbDeviceManager.getInstance().init();
        return this;
    }

    public Configurator withRxCache() {
        RxCache.init(mApplication);
        return this;
    }

    public Configurator withTest() {
        TestDebug.getInstance();
        return this;
    }
}
