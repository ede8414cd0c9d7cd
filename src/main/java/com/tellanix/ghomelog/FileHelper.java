/*
 * Keeps log files under the app's files directory in __glog/error, __glog/anr and __glog/record,
 * appending each entry as a line that starts with a comma. Each kind is selected by a type code (1
 * error, 2 anr, 666 record) and has a comma-joined list of file names in the SPUtils shared
 * preferences. getCanUploadExistsFile reads that list and keeps only names whose file exists.
 * removeRecordFilesAndClearSp drops a name from both the list and the disk. writeFileSD appends to
 * a separate GGHome folder in external app storage on ExecutorUtil, and readFile reads a file
 * back.
 */
package com.tellanix.ghomelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.tellanix.ghomelog.util.ExecutorUtil;
import com.tellanix.ghomelog.util.SPUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {


    static final String ANR_DIR = "anr";

    static final String ERROR_DIR = "error";

    static final String RECORD_DIR = "record";

    static final String GAGENT_DIR = "__glog";

    static final String CAN_REPORT_FILES = "CAN_REPORT_FILES";

    static final String CAN_REPORT_ERROR_FILES = "CAN_REPORT_ERROR_FILES";
    static final String CAN_REPORT_ANR_FILES = "CAN_REPORT_ANR_FILES";
    private static List<String> cashStrings = new ArrayList<String>(11);


    /**
     * Each directory getter creates its folder on demand and ignores the mkdirs result, so callers
     * get the File even if the folder could not be made.
     */
    private static File getGAgentDir(Context context) {
        File dir = new File(context.getFilesDir(), GAGENT_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    static File getErrorRecordDir(Context context) {
        File f = new File(getGAgentDir(context), ERROR_DIR);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    static File getAnrRecordDir(Context context) {
        File f = new File(getGAgentDir(context), ANR_DIR);
        if (!f.exists()) {
            f.mkdirs();
        }

        return f;
    }

    static File getRecordDir(Context context) {
        File f = new File(getGAgentDir(context), RECORD_DIR);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }


    /**
     * The whole batch is joined in memory and appended in one write, so ["a","b"] becomes
     * ",a\n,b\n". An empty list still opens the file, creating it empty if absent.
     */
    static void saveRecords(List<String> recordsList, final File record) {
        Log.d("GalmeRaLog",
                "new save Records with memory cache records.length: " + recordsList.size());
        StringBuilder sb = new StringBuilder();
        for (String str : recordsList) {
            sb.append(",");
            sb.append(str);
            sb.append("\n");
        }

        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(record, true));
            bw.write(sb.toString());
            bw.flush();
        } catch (IOException e) {
            // Write errors are printed and not passed to the caller.
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    static void saveRecord(String record, File recordFile) {
        BufferedWriter bw = null;

        try {
            //参数为true ， 不然写入时会覆盖旧的内容
            bw  = new BufferedWriter(new FileWriter(recordFile, true));
            // The line starts with a comma just like the lines from saveRecords.
            bw.write(',');
            bw.write(record);
            bw.newLine();
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }

            } catch (IOException e) {

            }
        }
    }

    public static void writeFileSD(Context context, String fileName,
                                   final String logContent) {
        /** 保存的地址 */
        File externalDir = ContextCompat.getExternalFilesDirs(context, null)[0];
        if (externalDir == null) {
            return;
        }
        String phonePath = externalDir.getAbsolutePath();
        phonePath = phonePath + File.separator + "GGHome";
        /** 判断文件是否存在 */
        boolean isExist = true;
        File filePath = new File(phonePath);
        if (!filePath.exists()) {
            isExist = filePath.mkdirs();
        }
        // isExist turns false only when mkdirs fails; an existing folder passes straight through.
        if (!isExist) {
            return;
        }
        final File file = new File(phonePath, fileName);
        // Folders are made on the caller's thread while the append runs on ExecutorUtil, so
        // writeFileSD returns before the line is written.
        ExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                /** 打开流准备写内容 */
                BufferedWriter bufferedWriter = null;
                try {
                    bufferedWriter = new BufferedWriter(new FileWriter(file, true));
                    bufferedWriter.write(logContent);
                    bufferedWriter.newLine();
                    bufferedWriter.flush();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    try {
                        if (bufferedWriter != null) {
                            bufferedWriter.close();
                        }
                    } catch (IOException e) {

                    }
                }
            }
        });

    }


    /**
     * The result of delete is ignored, and a missing file is a no-op.
     */
    static void removeRealFile(File path, String fileName) {
        File f = new File(path, fileName);
        if (f.exists()) {
            f.delete();
        }
    }

    // type: 1 = error, 2 = anr, 666 = record
    private static List<String> getExistsFileName(int type, List<String> fromSpFiles, Context context) {
        List<String> result = new ArrayList<>();

        for (String fileName : fromSpFiles) {
            File record;
            switch (type) {
                case 666:
                    record = new File(getRecordDir(context), fileName);
                    break;
                case 2:
                    record = new File(getAnrRecordDir(context), fileName);
                    break;
                case 1:
                    record = new File(getErrorRecordDir(context), fileName);
                    break;
                default:
                    record = new File(getRecordDir(context), fileName);
                    break;
            }
            if (record.exists()) {
                result.add(fileName);
            }
        }

        return result;
    }

    static List<String> getCanUploadExistsFile(Context context, int type) {
        List<String> list = getCanUploadFileFromSp(context, type);

        return getExistsFileName(type, list, context);
    }

    static List<String> getCanUploadFileFromSp(Context context, int type) {
        String key = CAN_REPORT_ERROR_FILES;
        SharedPreferences sp = SPUtils.getGAgentSP(context);
        // The error list is read first, so any type other than 1, 2 or 666 returns the error list.
        String canReportStr = sp.getString(CAN_REPORT_ERROR_FILES, "");
        switch (type) {
            case 666:
                key = CAN_REPORT_FILES;
                canReportStr = sp.getString(key, "");
                break;
            case 2:
                key = CAN_REPORT_ANR_FILES;
                canReportStr = sp.getString(key, "");
                break;
            case 1:
                key = CAN_REPORT_ERROR_FILES;
                canReportStr = sp.getString(key, "");
                break;
            default:
                break;
        }

        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(canReportStr)) {
            // Empty pieces are dropped, so "a.log,,b.log," yields [a.log, b.log], and an empty or
            // absent value yields an empty list.
            String[] split = canReportStr.split(",");
            for (String temp : split) {
                if (!TextUtils.isEmpty(temp)) {
                    list.add(temp);
                }
            }
        }
        return list;
    }

    public static void removeRecordFilesAndClearSp(Context context, int type, String fileName) {
        // Preferences are updated before the file is deleted.
        removeFromSp(context, type, fileName);
        File file = null;
        switch (type) {
            case 1:
                file = FileHelper.getErrorRecordDir(context);
                break;
            case 2:
                file = FileHelper.getAnrRecordDir(context);
                break;
            case 666:
                file = FileHelper.getRecordDir(context);
                break;
        }
        FileHelper.removeRealFile(file, fileName);
    }

    private static void removeFromSp(Context context, int type, String fileName) {
        // Starts from the names whose file still exists, so rewriting the list also prunes entries
        // for files already gone; List.remove takes out only the first copy of a duplicate name.
        List<String> allFile = FileHelper.getCanUploadExistsFile(context, type);
        allFile.remove(fileName);
        SharedPreferences sp = SPUtils.getGAgentSP(context);
        SharedPreferences.Editor editor = sp.edit();

        String separator = "";
        // Joins with no trailing comma, so [a, b, c] minus b stores "a,c".
        StringBuilder builder = new StringBuilder("");
        for (String temp : allFile) {
            builder.append(separator).append(temp);
            separator = ",";
        }
        switch (type) {
            case 1:
                editor.putString(CAN_REPORT_ERROR_FILES, builder.toString());
                break;
            case 2:
                editor.putString(CAN_REPORT_ANR_FILES, builder.toString());
                break;
            case 666:
                editor.putString(CAN_REPORT_FILES, builder.toString());
                break;
            // An unknown type changes nothing, though the editor is still applied.
            default:
                break;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }


    /**
     * Only logs and reports existence; a directory at that path also counts as existing.
     */
    public static boolean isFileExist(String fileName) {
        Log.d("FileUtil", "isFileExist, fileName: " + fileName);
        File file = new File(fileName);
        if (!file.exists()) {
            Log.d("FileUtil", "isFileExist, fileName: " + fileName + ", false");
            return false;
        }
        Log.d("FileUtil", "isFileExist, fileName: " + fileName + ", true");
        return true;
    }


    public static String readFile(String file) {
        StringBuilder builder = new StringBuilder();
        try (FileInputStream in = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line = null;

            // readLine strips line breaks, so "a\nb" comes back as "ab"; on a missing or
            // unreadable file, whatever was read so far is returned, empty if nothing.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }





}
