/*
 * Small helpers for the result screen: clipboard, sharing, keyboard, random digits, line joining
 * and two database updates of HistoryWord records. Both updates find the record by its time
 * string, change fields on the loaded object and write it back. They return false when no row
 * matches or the database throws.
 */
package com.cylanor.myword.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cylanor.myword.base.App;
import com.cylanor.myword.bean.HistoryWord;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.Random;

public class HelpUtils {

    /**
     * 复制到剪切板
     */
    public static void Copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label, not part of the copied content.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 分享文字
     */
    public static void ShareToFriend(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The subject also titles the chooser dialog.
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * 收藏(flag=1)或取消收藏(flag=0)，按时间查找记录
     */
    public static boolean collectionWords(Context context, String time, int flag) {
        try {
            HistoryWord data = findByTime(context, time);
            // No matching record means nothing is written; the method reports false rather than
            // inserting.
            if (data == null)
                return false;
            data.setCollection(flag);
            App.getDataBase(context).saveOrUpdate(data);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 修改记录，按时间查找记录
     */
    public static boolean updateWords(Context context, String name, String word, String time, String remark) {
        try {
            HistoryWord data = findByTime(context, time);
            if (data == null)
                return false;
            data.setName(name);
            data.setWord(word);
            data.setRemark(remark);
            App.getDataBase(context).saveOrUpdate(data);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static HistoryWord findByTime(Context context, String time) throws DbException {
        // findFirst returns null when no row has this time, and only one row when several do.
        return App.getDataBase(context).findFirst(Selector.from(HistoryWord.class).where(WhereBuilder.b("time", "=", time)));
    }

    public static void showKeyboard(View view, Context context) {
        // Focus comes first because the input method shows only for the view that has focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 生成6位随机数字
     */
    public static String genRandomNum() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Each digit is drawn from 0 to 9 independently, so leading zeros stay, for example
            // "042917".
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * 按识别出的文本行分行；没有文本行时原样返回
     */
    public static String GetTextLineByArray(String text, String[] lines) {
        // text is used only in this case; when lines are present, the result is built from lines
        // alone.
        if (lines == null || lines.length == 0)
            return text;
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            if (sb.length() > 0)
                sb.append("\n");
            // Each line is trimmed and joined with "\n", so [" a ", "b"] gives "a\nb".
            sb.append(line.trim());
        }
        return sb.toString();
    }
}
