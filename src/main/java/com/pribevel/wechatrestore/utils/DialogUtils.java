/*
 * Builds the app's common dialogs: stacked loading spinners, a one-button notice, confirm dialogs
 * with default labels, and a single-line text input. showLoading and hideLoading share a static
 * stack, so each hideLoading closes the most recently shown spinner that is still open. The
 * showConfirm overloads all pass through to the six-argument form, which fills in a default title,
 * button labels and cancel handler.
 */
package com.pribevel.wechatrestore.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cylanor.myword.R;

import java.util.Stack;

public class DialogUtils {
    /**
     * The stack is static, so loading dialogs from every screen share it. Each showLoading should
     * be paired with one hideLoading.
     */
    private static Stack<AlertDialog> loadingStacks = new Stack<>();
    public static void showLoading(Context context, String msg, boolean cancelable){
        AlertDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        loadingStacks.push(dialog);
        dialog.show();
    }
    public static void showLoading(Context context, boolean cancelable){
        showLoading(context,"正在加载数据,请稍候...",cancelable);
    }
    public static void hideLoading() {
        // A hideLoading without a matching showLoading does nothing, so an empty stack never
        // fails.
        if(loadingStacks.isEmpty()){
            return;
        }
        AlertDialog dialog = loadingStacks.pop();
        dialog.dismiss();
    }

    public static void showAlter(Context con,String msg) {
        new AlertDialog.Builder(con)
                .setTitle("")
                .setMessage(msg)
                .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
    }
    public static void showConfirm(Context con,String msg,DialogInterface.OnClickListener clickListener){
        showConfirm(con,"提示",msg,clickListener);
    }
    public static void showConfirm(Context con,String title,String msg,DialogInterface.OnClickListener clickListener){
        showConfirm(con,title,msg,clickListener,null);
    }
    public static void showConfirm(Context con,String title,
                                   String msg,
                                   DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnClickListener cancelListener){
        showConfirm(con,title,msg,"确定",okListener,"取消",cancelListener);
    }
    public static void showConfirm(Context con,String title,
                                   String msg,
                                   String okStr,
                                   DialogInterface.OnClickListener okListener,
                                   String cancelStr,
                                   DialogInterface.OnClickListener cancelListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setTitle(title);
        builder.setMessage(msg);
        // The dialog is non-cancelable, so back or an outside tap cannot dismiss it and the user
        // must pick a button.
        builder.setCancelable(false);
        builder.setPositiveButton(okStr,okListener);
        // An empty or null cancelStr leaves out the negative button, giving a confirm with a
        // single button.
        if(!TextUtils.isEmpty(cancelStr)){
            if(cancelListener == null){
                cancelListener = (d,w)->d.dismiss();
            }
            builder.setNegativeButton(cancelStr,cancelListener);
        }
        builder.show();
    }
    /**
     * The EditText with id tvTitle in dlg_edit_text gets the initial text and the hint. On OK its
     * text is trimmed, so "  a b " reaches the listener as "a b". The listener is called without a
     * null check, so it must be supplied.
     */
    public static void showEditTextDialog(Context con,String title,String initText,String hint,EditTextDialogListener listener) {
        LayoutInflater inflater = LayoutInflater.from(con);
        View view = inflater.inflate(R.layout.dlg_edit_text, null, false);
        EditText edit_title = view.findViewById(R.id.tvTitle);
        edit_title.setText(initText);
        edit_title.setHint(hint);
        new AlertDialog.Builder(con)
                .setTitle(title)
                .setView(view)
                .setNegativeButton("取消", (d, which) -> d.dismiss())
                .setPositiveButton("确定", (d, which) -> {
                    String text = edit_title.getText().toString().trim();
                    listener.onOkClick(d,text);
                })
                .show();
    }

    public interface EditTextDialogListener {
        void onOkClick(DialogInterface dialogInterface, String text);
    }

}
