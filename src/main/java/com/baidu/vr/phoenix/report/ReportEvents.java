package com.baidu.vr.phoenix.report;

import java.util.HashMap;
import java.util.Map;

/**
 * Shortcuts that wrap one value in a map keyed by a numeric string and pass it to
 * ReportManager.report: startup goes under cmd_id 1 with key "0" set to 1, every other event under
 * cmd_id 2 with its own key. Each needs ReportManager initialized first.
 */
public class ReportEvents {
    public static void reportStartup(){
        Map<String, Object> data = new HashMap<>();
        data.put("0",1);
        ReportManager.getInstance().report(1, data);
    }

    public static void reportState(int state){
        Map<String, Object> data = new HashMap<>();
        data.put("1", state);
        ReportManager.getInstance().report(2, data);
    }

    public static void reportPosition(float x, float y, float z){
        Map<String, Object> data = new HashMap<>();
        // The casts truncate toward zero, e.g. 2.9 becomes 2 and -2.9 becomes -2.
        data.put("1", (int) x);
        data.put("2", (int) y);
        data.put("3", (int) z);
        ReportManager.getInstance().report(2, data);
    }
    public static void reportKey5(int state){
        Map<String, Object> data = new HashMap<>();
        data.put("5", state);
        ReportManager.getInstance().report(2, data);
    }
    public static void reportKey6(int state){
        Map<String, Object> data = new HashMap<>();
        data.put("6", state);
        ReportManager.getInstance().report(2, data);
    }
    public static void reportKey7(int state){
        Map<String, Object> data = new HashMap<>();
        data.put("7", state);
        ReportManager.getInstance().report(2, data);
    }

}
