/*
 * Checks FileHelper's record storage under the app's files directory. Records are appended as
 * comma-prefixed JSON text that reads back as one array. Upload lists kept in shared preferences
 * are filtered by type and by which files exist. A log write to external storage must return
 * quietly when no external directory is available.
 */
package com.tellanix.ghomelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.tellanix.ghomelog.util.SPUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void recordLinesReadBackAsOneJsonArray() throws Exception {
        File file = new File(FileHelper.getRecordDir(app), "r1");
        FileHelper.saveRecord("{\"a\":1}", file);
        FileHelper.saveRecords(Arrays.asList("{\"b\":2}", "{\"c\":3}"), file);
        String text = FileHelper.readFile(file.getPath());
        // Each record is written with a leading comma, so three saves give text that starts with a
        // comma. Dropping that first character and adding brackets yields a JSON array of three
        // objects.
        assertEquals(",{\"a\":1},{\"b\":2},{\"c\":3}", text);
        assertEquals(3, new JSONArray("[" + text.substring(1) + "]").length());
        assertEquals(new File(app.getFilesDir(), "__glog/record"), file.getParentFile());
    }

    @Test
    public void uploadListsKeepOnlyExistingFilesPerType() throws Exception {
        // The stored list contains empty entries and a name with no file. getCanUploadFileFromSp
        // is expected to drop only the empty entries and keep "gone". getCanUploadExistsFile also
        // drops "gone".
        SPUtils.getGAgentSP(app).edit()
                .putString(FileHelper.CAN_REPORT_FILES, ",a,,b,gone")
                .putString(FileHelper.CAN_REPORT_ERROR_FILES, "e1")
                .commit();
        FileHelper.saveRecord("{}", new File(FileHelper.getRecordDir(app), "a"));
        FileHelper.saveRecord("{}", new File(FileHelper.getRecordDir(app), "b"));
        FileHelper.saveRecord("{}", new File(FileHelper.getErrorRecordDir(app), "e1"));

        assertEquals(Arrays.asList("a", "b", "gone"), FileHelper.getCanUploadFileFromSp(app, 666));
        assertEquals(Collections.singletonList("e1"), FileHelper.getCanUploadFileFromSp(app, 7));
        assertEquals(Arrays.asList("a", "b"), FileHelper.getCanUploadExistsFile(app, 666));

        // Removing "a" deletes its file and rewrites the type-666 list to the remaining name "b".
        // The error list read for type 1 is left untouched.
        FileHelper.removeRecordFilesAndClearSp(app, 666, "a");
        assertFalse(new File(FileHelper.getRecordDir(app), "a").exists());
        assertTrue(new File(FileHelper.getRecordDir(app), "b").exists());
        assertEquals("b", SPUtils.getGAgentSP(app).getString(FileHelper.CAN_REPORT_FILES, null));
        assertEquals(Collections.singletonList("e1"), FileHelper.getCanUploadExistsFile(app, 1));
    }

    @Test
    public void sdLogIsSkippedWhileExternalStorageIsUnmounted() {
        // A null entry from getExternalFilesDirs marks storage that is not available. The test
        // passes when writeFileSD returns without throwing.
        Context unmounted = new ContextWrapper(app) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[] {null};
            }
        };
        FileHelper.writeFileSD(unmounted, "log.txt", "line");
    }
}
