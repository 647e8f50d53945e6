/*
 * Checks the path of a recitation recording from the lesson-text screen to disk, and then to the
 * two 我的录音 screens that list it, play it, share it and delete it. The microphone is replaced by a
 * tone that Robolectric's AudioRecord shadow feeds at real-time pace, so the app writes a real MP3
 * whose header bytes and size can be checked. Each test logs in a student, recites one or two
 * times and polls the unit folder until the files appear. It then drives the recordings screen by
 * tapping buttons whose roles change with the screen's mode (编辑, 分享, 删除, 取消). Shared helpers open
 * the first lesson text, record a recitation, reach the unit's recordings and tap 是 in the confirm
 * dialog.
 */
package com.evmevex.ustudy.ui.record;

import static com.evmevex.ustudy.AppHost.click;
import static com.evmevex.ustudy.AppHost.elapse;
import static com.evmevex.ustudy.AppHost.next;
import static com.evmevex.ustudy.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.ui.chinese.paragraph.CnParagraphActivity;
import com.evmevex.ustudy.ui.chinese.paragraph.CnParagraphReciteActivity;
import com.evmevex.ustudy.ui.chinese.practice.CnPracticeActivity;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.ui.record.ui.MoreUnitAdapter;
import com.evmevex.ustudy.ui.record.ui.MyRecordDetailActivity;
import com.evmevex.ustudy.ui.record.ui.MyRecordListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** 我的录音: a recitation saved by the lesson-text screen, found in 学习足迹 and 我的, played, shared and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MyRecordTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh process but keeps the storage, so the recording folders
        // the app writes live on the disk the assertions read.
        AppHost.setUp();
        AppHost.freshProcess();
        AppHost.keepStorage();
        // a device's microphone gives its samples as time passes: a 440 Hz tone, in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The counter lives across reads, so the sine wave keeps its phase from one buffer to
            // the next rather than restarting at zero.
            private long sample;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                try {
                    // At 16000 samples a second and 2 bytes a sample, 32 bytes is one millisecond
                    // of sound. A 3200-byte read therefore blocks for 100 ms and returns 1600
                    // samples, the same pace as a real microphone.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    // An interrupted read reports that no bytes were read.
                    return 0;
                }
                // Each step writes one 16-bit sample and advances the sample counter.
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    // The sample is sin(2π·440·t) with t = sample/16000 seconds, scaled to an
                    // amplitude of 8000 out of the 32767 a short can hold.
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                    // The sample is stored little-endian: the low byte first, then the high byte
                    // at the next index.
                    buffer[offset + i] = (byte) s;
                    buffer[offset + i + 1] = (byte) (s >> 8);
                }
                // The whole requested size is reported as filled.
                return size;
            }
        });
    }

    @Test
    public void aRecitationIsSavedAsMp3ThenBrowsedPlayedSharedAndDeleted() throws Exception {
        MainActivity main = AppHost.logInStudent();
        CnParagraphActivity paragraph = firstText(main);
        assertTrue(recite(paragraph).isFinishing());
        List<File> saved = new ArrayList<>();
        File unitFolder = new File(Constants.RECORD_SDCARD_FILE_PATH + "1001/chinese/语文 三年级上册/第一单元_秋天的田野/4");
        // The MP3 is written asynchronously after 完成背诵, so the folder is polled. Only non-empty
        // .mp3 files count, which means a file still being created is not counted yet.
        assertTrue(waitFor(() -> mp3s(unitFolder, saved) == 1));
        File recording = saved.get(0);
        byte[] head = new byte[2];
        try (InputStream in = new FileInputStream(recording)) {
            assertEquals(2, in.read(head));
        }
        // an MPEG audio frame: 11 sync bits, layer III
        assertEquals(0xFF, head[0] & 0xFF);
        // The mask 0xE6 keeps the last three sync bits and the two layer bits, and drops the
        // version and protection bits. The layer field 01 is layer III, so the masked value must
        // be 0xE2.
        assertEquals(0xE2, head[1] & 0xE6);
        // More than a header alone, so sound frames were encoded.
        assertTrue(recording.length() > 1000);

        // 学习足迹 first opened while the English book is current; then the Chinese book is chosen again
        RecyclerView tabs = main.findViewById(R.id.rvTab);
        // 学习足迹 is first loaded while another book is current. The later listing must then follow
        // the Chinese book chosen after it.
        AppHost.chooseBook(main, "英语 三年级上册");
        click(tabs.getLayoutManager().findViewByPosition(2));
        click(tabs.getLayoutManager().findViewByPosition(0));
        AppHost.chooseBook(main, "语文 三年级上册");

        // 学习足迹 → 我的录音 lists the book and its unit
        click(tabs.getLayoutManager().findViewByPosition(2));
        click(main.findViewById(R.id.tvMyRecord));
        RecyclerView grades = main.findViewById(R.id.rvRecord);
        assertTrue(waitFor(() -> grades.getAdapter() != null && grades.getAdapter().getItemCount() >= 1));
        // Gives the list a moment before its rows are looked up by position.
        elapse(100);
        View grade = grades.getLayoutManager().findViewByPosition(0);
        assertEquals("语文 三年级上册", ((TextView) grade.findViewById(R.id.tv_record_grade)).getText().toString());
        RecyclerView unitRows = grade.findViewById(R.id.rv_record_unit);
        View unitRow = null;
        // Only rows already attached to the inner list are scanned. A row matches on its exact
        // title.
        for (int i = 0; i < unitRows.getChildCount(); i++) {
            TextView title = unitRows.getChildAt(i).findViewById(R.id.tvTitle);
            if ("第一单元_秋天的田野".equals(title.getText().toString())) unitRow = unitRows.getChildAt(i);
        }
        click(unitRow);
        // Only the extras that pick the unit's recordings are checked here. The detail screen
        // itself is reached again from the 我的 tab below.
        Intent unitRecordings = next(main, MyRecordDetailActivity.class).getIntent();
        assertEquals("第一单元_秋天的田野", unitRecordings.getStringExtra("unit_folder_name"));
        assertEquals("chinese", unitRecordings.getStringExtra("language"));

        // 我的 → 我的录音 → the unit → its recording: play, share, delete
        MyRecordDetailActivity detail = firstUnitRecordings(main);
        ExpandableListView records = detail.findViewById(R.id.el_list);
        MoreUnitAdapter adapter = (MoreUnitAdapter) records.getExpandableListAdapter();
        assertEquals(1, adapter.getChildrenCount(0));
        elapse(100);
        // With the unit's group expanded, child 0 is the group header and child 1 is its first
        // recording.
        click(records.getChildAt(1).findViewById(R.id.rl_replay));
        assertTrue(adapter.getmDataSource().get(0).getItemList().get(0).isPlaying());

        // 分享 → pick the recording → 分享 hands it to the chooser and leaves share mode
        click(detail.findViewById(R.id.button_share));
        // In share mode, ticking a recording and tapping the edit button sends the ticked files.
        click(records.getChildAt(1).findViewById(R.id.iv_is_select));
        click(detail.findViewById(R.id.button_edit));
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, and the file's URI is inside that inner
        // intent.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith(recording.getName()));
        // the app that receives it reads the recording's bytes through the file provider
        try (InputStream shared = detail.getContentResolver().openInputStream(stream)) {
            // The byte count read through the content resolver must equal the file's length on
            // disk.
            assertEquals(recording.length(), readAll(shared));
        }
        assertEquals("分享", ((TextView) detail.findViewById(R.id.button_share)).getText().toString());

        // Outside share mode, the same button enters edit mode and turns into 删除.
        click(detail.findViewById(R.id.button_edit));
        assertEquals("删除", ((TextView) detail.findViewById(R.id.button_edit)).getText().toString());
        click(records.getChildAt(1).findViewById(R.id.iv_is_select));
        click(detail.findViewById(R.id.button_edit));
        // Deleting asks first; ok in the dialog confirms it.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertFalse(recording.exists());
        int left = 0;
        // The children are summed over every group, so a group left behind with no recordings
        // still passes.
        for (int g = 0; g < adapter.getGroupCount(); g++) left += adapter.getChildrenCount(g);
        assertEquals(0, left);
    }

    @Test
    public void deletingOneRecordingAfterSelectAllWasCancelledKeepsTheOther() throws Exception {
        MainActivity main = AppHost.logInStudent();
        // 第一单元 课文 recited twice
        CnParagraphActivity paragraph = firstText(main);
        recite(paragraph);
        recite(paragraph);
        File unitFolder = new File(Constants.RECORD_SDCARD_FILE_PATH + "1001/chinese/语文 三年级上册/第一单元_秋天的田野/4");
        // Two recitations of the same text give two separate files in the same unit folder.
        assertTrue(waitFor(() -> mp3s(unitFolder, new ArrayList<>()) == 2));

        // 我的 → 我的录音 → the unit: 编辑, 全选, 取消; then 编辑, tick one, 删除, 是
        MyRecordDetailActivity detail = firstUnitRecordings(main);
        ExpandableListView records = detail.findViewById(R.id.el_list);
        MoreUnitAdapter adapter = (MoreUnitAdapter) records.getExpandableListAdapter();
        assertEquals(2, adapter.getChildrenCount(0));
        // The item's path has no extension, so .mp3 is added to reach the file on disk.
        File ticked = new File(adapter.getmDataSource().get(0).getItemList().get(0).getFilePath() + ".mp3");
        File other = new File(adapter.getmDataSource().get(0).getItemList().get(1).getFilePath() + ".mp3");
        elapse(100);
        click(detail.findViewById(R.id.button_edit));
        // Selecting all in edit mode and then tapping the share button, which acts as 取消 here,
        // must leave edit mode and drop every tick.
        click(detail.findViewById(R.id.bt_select));
        click(detail.findViewById(R.id.button_share));
        assertEquals("编辑", ((TextView) detail.findViewById(R.id.button_edit)).getText().toString());
        click(detail.findViewById(R.id.button_edit));
        // Only the first recording is ticked, so only it may go.
        click(records.getChildAt(1).findViewById(R.id.iv_is_select));
        click(detail.findViewById(R.id.button_edit));
        confirm();
        assertFalse(ticked.exists());
        assertTrue("the recording that was not ticked is kept", other.exists());
        // The group stays because one recording is left in it.
        assertEquals(1, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(other.getPath(), adapter.getmDataSource().get(0).getItemList().get(0).getFilePath() + ".mp3");
        assertEquals(View.VISIBLE, records.getVisibility());

        // the other one goes too, as the job's test expects the unit empty
        click(detail.findViewById(R.id.button_edit));
        click(records.getChildAt(1).findViewById(R.id.iv_is_select));
        click(detail.findViewById(R.id.button_edit));
        confirm();
        assertFalse(other.exists());
    }

    /** 口语训练 → 第一单元 课文, once the book is in; returns once its sentences are listed. */
    private static CnParagraphActivity firstText(MainActivity main) throws Exception {
        TextView book = main.findViewById(R.id.tv_student_current_book_name);
        // The unit list is only requested once the current book's name is shown.
        assertTrue(waitFor(() -> "语文 三年级上册".equals(book.getText().toString())));
        click(main.findViewById(R.id.btn_student_oral_training));
        CnPracticeActivity practice = next(main, CnPracticeActivity.class);
        ListView units = practice.findViewById(R.id.listView);
        // The stub data's Chinese book has two units and three sentences in the first text. The
        // waits below rely on these counts.
        assertTrue(waitFor(() -> units.getAdapter() != null && units.getAdapter().getCount() == 2));
        elapse(100);
        click(units.getChildAt(0).findViewById(R.id.btn_paragraph));
        CnParagraphActivity paragraph = next(practice, CnParagraphActivity.class);
        ListView sentences = paragraph.findViewById(R.id.listView);
        assertTrue(waitFor(() -> sentences.getAdapter() != null && sentences.getAdapter().getCount() == 3));
        return paragraph;
    }

    /** 我的 → 我的录音 → 第一单元. */
    private static MyRecordDetailActivity firstUnitRecordings(MainActivity main) throws Exception {
        // Tab position 3 is 我的.
        click(((RecyclerView) main.findViewById(R.id.rvTab)).getLayoutManager().findViewByPosition(3));
        click(main.findViewById(R.id.rl_mine_record));
        MyRecordListActivity list = next(main, MyRecordListActivity.class);
        ExpandableListView folders = list.findViewById(R.id.expandablelistview_index);
        elapse(100);
        int row = flatPosition(folders, "第一单元");
        Thread.sleep(1000);
        // Flat positions count every row of the list, while getChildAt only indexes the attached
        // rows. Subtracting the first visible position converts one to the other.
        folders.performItemClick(folders.getChildAt(row - folders.getFirstVisiblePosition()), row, 0);
        return next(list, MyRecordDetailActivity.class);
    }

    /** 背诵: record, stop, 完成背诵. */
    private static CnParagraphReciteActivity recite(CnParagraphActivity paragraph) throws Exception {
        click(paragraph.findViewById(R.id.recite));
        CnParagraphReciteActivity recite = next(paragraph, CnParagraphReciteActivity.class);
        // The first tap on the panel starts recording and the second stops it.
        click(recite.findViewById(R.id.oralEval_pannel));
        click(recite.findViewById(R.id.oralEval_pannel));
        Thread.sleep(500);
        click(recite.findViewById(R.id.btn_complete));
        return recite;
    }

    /** Taps 是 in the dialog on top: the screen asks before deleting. */
    private static void confirm() throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the given string, ignoring case. The loop
        // below keeps only a view whose text is exactly 是, and the last such view wins.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "是", View.FIND_VIEWS_WITH_TEXT);
        View yes = null;
        for (View v : found) if ("是".equals(((TextView) v).getText().toString())) yes = v;
        click(yes);
    }

    /** Where the unit's row stands among the list's shown rows (its grade folder expanded). */
    private static int flatPosition(ExpandableListView list, String unitName) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                // Folder names are the unit name followed by an underscore and a title, so "第一单元"
                // matches "第一单元_秋天的田野".
                if (String.valueOf(list.getExpandableListAdapter().getChild(g, c)).startsWith(unitName + "_")) {
                    return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                }
            }
        }
        return -1;
    }

    private static long readAll(InputStream in) throws Exception {
        long count = 0;
        // Each read gets a fresh buffer. The loop stops when read returns 0 or -1 and counts every
        // byte before that.
        for (int n; (n = in.read(new byte[4096])) > 0; ) count += n;
        return count;
    }

    /** The .mp3 files under a folder, into found; returns how many. */
    private static int mp3s(File dir, List<File> found) {
        found.clear();
        collect(dir, found);
        return found.size();
    }

    private static void collect(File file, List<File> found) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file or a missing folder. A folder that does not
        // exist yet therefore yields no files, and the polling goes on.
        if (children == null) {
            if (file.getName().endsWith(".mp3") && file.length() > 0) found.add(file);
            return;
        }
        for (File child : children) collect(child, found);
    }
}
