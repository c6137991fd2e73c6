/*
 * Keeps a comma-separated record.txt under a root path that lists recent log names, newest first.
 * It deletes the oldest name once the list grows long, and it sweeps out directory entries the
 * record no longer mentions. Separately, it splits MMKV strings into lists.
 */
package com.ralnevan.core.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ApmArrayUtils {
    /**
     * Builds a new list without any element equal to compare. TextUtils.equals treats null as
     * equal to null. Each element is cast to CharSequence, so a non-text element throws
     * ClassCastException.
     */
    public static ArrayList removeDuplicate(ArrayList list, String compare) {
        ArrayList resultList = new ArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.equals(compare, (CharSequence) list.get(i))) resultList.add(list.get(i));
        }
        return resultList;
    }

    /**
     * rootPath is joined directly to file names, so it must end with a separator. Example: record
     * "a,b" with logName "b" is rewritten as "b,a".
     */
    public static void sortDataAndSaveAndClear(String logName, String rootPath) {
        String str_record = ApmFileUtil.readTxtFileToString(rootPath + "record.txt");
        // On the first run, or when the record is empty, the record becomes just logName and no
        // pruning happens.
        if (TextUtils.isEmpty(str_record)) {
            ApmFileUtil.writeTxtToFileUtf8(logName, rootPath + "record.txt");
        } else {
            String[] array = str_record.split(",");
            Log.e("sendResponseMsg=====", "" + array.length);
            List<String> nameList = Arrays.asList(array);
            ArrayList arrayList = new ArrayList(nameList);
            //去掉logname
            arrayList = removeDuplicate(arrayList, logName);
            //添加logname
            arrayList.add(0, logName);
            //需要筛掉15号之外的数据，目的是为了需要把文件夹对应的都筛掉
            if (arrayList.size() >= 15) {
                // This runs after logName has been moved to the front. When the list holds 15 or
                // more names, exactly one name (the last and oldest) is dropped and its file is
                // deleted, so 15 names become 14 and 16 become 15.
                String oldFilePath = rootPath + (String) arrayList.remove(arrayList.size() - 1);
                ApmFileUtil.deleteFile(oldFilePath);
            }
            StringBuilder allFileName = new StringBuilder();
            for (int i = 0; i < arrayList.size(); i++) {
                allFileName.append((String) arrayList.get(i));
                if (i != arrayList.size() - 1) allFileName.append(",");
            }
            ApmFileUtil.writeTxtToFileUtf8(allFileName.toString(), rootPath + "record.txt");

            //删除文件
            File file = new File(rootPath);
            if (file.exists() && file.isDirectory()) {
                //文件夹
                String[] fileList = file.list();
                // The sweep runs only when the directory holds more than 15 entries. The test is a
                // substring check against the joined record, so a file whose name appears inside
                // any listed name survives.
                if (fileList != null && fileList.length > 15) {
                    String name = allFileName.toString();
                    for (int i = 0; i < fileList.length; i++) {
                        if (name.indexOf(fileList[i]) == -1 && !fileList[i].equals("record.txt")) {
                            ApmFileUtil.deleteFile(rootPath + fileList[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * 把mmkv中以逗号分隔的字符串转换成列表
     */
    public static List<String> mmkvConvertList(String kvKey){
        List<String> list = new ArrayList<>();
        // A missing key decodes to the empty default, which yields an empty list instead of one
        // empty element.
        String strArray = ApmMmkvUtils.getKv().decodeString(kvKey, "");
        if (TextUtils.isEmpty(strArray)) return list;
        else {
            Collections.addAll(list, strArray.split(","));
        }
        return list;
    }
}
