/*
 * Sorts the device maker from Build.BRAND and Build.MANUFACTURER into RomType, which the push
 * managers use to pick a single vendor channel.
 */
package com.privetor.core.util;

import android.os.Build;

/**
 * @title: DeviceUtil
 * @projectName core
 * @description: 设备工具箱
 */
public class DeviceUtil {

    /**
     * OTHER covers every device whose brand and maker both fail to match.
     */
    public enum RomType {
        HUAWEI,
        XIAOMI,
        VIVO,
        OPPO,
        MEIZU,
        OTHER,
    }

    private static final String HUAWEI_NAME = "huawei";
    private static final String XIAOMI_NAME = "xiaomi";
    private static final String MEIZU_NAME = "meizu";
    private static final String VIVO_NAME = "vivo";
    private static final String OPPO_NAME = "oppo";

    /**
     * 按 BRAND 或 MANUFACTURER 依次判断 vivo、oppo、华为、小米、魅族
     */
    public static RomType getRomType(){
        // Checks run in the order vivo, oppo, huawei, xiaomi, meizu, and the first match wins.
        // Each test is exact equality after lowercasing: a BRAND of "Xiaomi" becomes "xiaomi" and
        // gives XIAOMI, while any name with extra characters falls through to OTHER.
        if (VIVO_NAME.equals(Build.BRAND.toLowerCase()) || VIVO_NAME.equals(Build.MANUFACTURER.toLowerCase()) ) {
            return RomType.VIVO;
        }else if (OPPO_NAME.equals(Build.BRAND.toLowerCase()) || OPPO_NAME.equals(Build.MANUFACTURER.toLowerCase()) ) {
            return RomType.OPPO;
        }else if (HUAWEI_NAME.equals(Build.BRAND.toLowerCase()) || HUAWEI_NAME.equals(Build.MANUFACTURER.toLowerCase()) ) {
            return RomType.HUAWEI;
        }else if(XIAOMI_NAME.equals(Build.BRAND.toLowerCase()) || XIAOMI_NAME.equals(Build.MANUFACTURER.toLowerCase())){
            return RomType.XIAOMI;
        }else if(MEIZU_NAME.equals(Build.BRAND.toLowerCase()) || MEIZU_NAME.equals(Build.MANUFACTURER.toLowerCase())){
            return RomType.MEIZU;
        }else {
            return RomType.OTHER;
        }
    }
}
