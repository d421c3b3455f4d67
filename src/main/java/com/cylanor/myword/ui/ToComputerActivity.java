/*
 * Lets the user send the word text of a scanned HistoryWord record to a server, so it can be
 * opened from a computer browser, and remove it again later. onCreate takes the record from the
 * intent extras and reloads it from the database by id. If the reloaded record has no remark,
 * onCreate starts a SubmitSmwContent thread. Otherwise it rebuilds the shared id field from the
 * link stored in that remark. The SubmitSmwContent and DelSmwContent threads call Network and
 * report back only through handler codes 0–5, and the handler updates the views and passes the
 * link to HelpUtils.updateWords. The id field is written by a successful submit and read by
 * delete, copy and the displayed link.
 */
package com.cylanor.myword.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.myword.R;
import com.cylanor.myword.base.App;
import com.cylanor.myword.bean.HistoryWord;
import com.cylanor.myword.util.HelpUtils;
import com.cylanor.myword.util.Network;
import com.cylanor.myword.util.ProgressDialogUtil;
import com.cylanor.myword.util.StatusBarUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ToComputerActivity extends Activity implements View.OnClickListener {
    private TextView tv_url;
    private EditText et_mima;
    private Button btn_submit,btn_ok,btn_del;
    private TextView tv_copy;
    private SubmitSmwContent submitSmwContent;
    String id,content;
    private HistoryWord data=null;
    Intent intent;
    SimpleDateFormat sdf;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs on that thread and may touch views; codes 0–2 belong to a send, 3–5 to a
     * delete.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ProgressDialogUtil.showProgressDialog(ToComputerActivity.this,"正在发送数据");
                    break;
                case 1:
                    ProgressDialogUtil.clearDialog();
                    Toast.makeText(ToComputerActivity.this,
                            "已经发送到电脑", Toast.LENGTH_SHORT).show();
                    tv_url.setText(Html.fromHtml("在电脑浏览器中输入:<br>" +
                            "<u>https://"+App.ip+"/smwget?id="+id+"</u><br>" +
                            "获取扫描结果"));

                    btn_del.setVisibility(View.VISIBLE);
                    btn_submit.setText("已发送");
                    btn_submit.setEnabled(false);
                    // Passes the new link as the fourth argument, from which onCreate later cuts
                    // the id when the screen is reopened.
                    HelpUtils.updateWords(ToComputerActivity.this,data.getName(),data.getWord(),data.getTime(),"https://"+App.ip+"/smwget?id="+id);

                    tv_copy.setText(Html.fromHtml("<u>复制链接</u>"));
                    tv_copy.setVisibility(View.VISIBLE);

                    break;
                case 2:
                    ProgressDialogUtil.clearDialog();
                    Toast.makeText(ToComputerActivity.this,
                            "发送失败", Toast.LENGTH_SHORT).show();
                    tv_url.setText("发送失败，请点击稍后重新发送");
                    break;
                case 3:
                    ProgressDialogUtil.showProgressDialog(ToComputerActivity.this,"正在删除数据");
                    break;
                case 4:
                    ProgressDialogUtil.clearDialog();
                    btn_submit.setText("点击发送");
                    btn_submit.setEnabled(true);
                    tv_url.setText("已从电脑端删除");
                    // Passes an empty string where a send passed the link, so a later onCreate
                    // treats the record as unsent.
                    HelpUtils.updateWords(ToComputerActivity.this,data.getName(),data.getWord(),data.getTime(),"");

                    tv_copy.setVisibility(View.GONE);

                    break;
                case 5:
                    ProgressDialogUtil.clearDialog();
                    Toast.makeText(ToComputerActivity.this,
                            "删除失败", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_bg);//系统状态栏颜色
        sdf = new SimpleDateFormat("yyMMddHHmmss");
        setContentView(R.layout.act_tocomputer);
        tv_url=findViewById(R.id.tv_url);
        et_mima=findViewById(R.id.et_mima);
        btn_submit=findViewById(R.id.btn_submit);
        btn_ok=findViewById(R.id.btn_ok);
        btn_del=findViewById(R.id.btn_del);
        tv_copy=findViewById(R.id.tv_copy);
        initActionBar("发送到电脑端");

        // The stored UUID forms the suffix of every submitted id, so one is generated the first
        // time it is empty.
        if(App.getSMWUUID(this).equals("")){
            App.setSMWUUID(this, HelpUtils.genRandomNum());
        }
        et_mima.setText(App.getSMWUUID(this));
        btn_del.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        tv_copy.setOnClickListener(this);

        intent=getIntent();
        data=(HistoryWord)intent.getExtras().getSerializable("historyword");
        tv_copy.setText(Html.fromHtml("<u>复制链接</u>"));

        String re_data=data.getWord().trim();
        if(re_data!=null&&!re_data.equals("")&&!re_data.equals("null")){
            try {
                // Replaces the intent copy with the stored row, so the remark reflects what the
                // handler last saved rather than what the caller passed.
                data=App.getDataBase(this).findFirst(
                        Selector.from(HistoryWord.class).where(WhereBuilder.b("id", "=", Long.valueOf(data.getId()))));//判断有无数据
                // An empty remark means nothing is on the server yet, so the send starts at once
                // without a button press.
                if(data.getRemark()==null||data.getRemark().equals("")){//未发送
                    tv_copy.setVisibility(View.GONE);

                    tv_url.setText("还未发送到电脑，正在发送中");
                    submitSmwContent = new SubmitSmwContent();
                    submitSmwContent.start();
                    btn_del.setVisibility(View.GONE);
                    btn_submit.setEnabled(true);
                    btn_submit.setText("点击发送");
                }else{
                    String s_id=data.getRemark();
                    // Keeps everything after the last "=", so a remark ending in "smwget?id=X-Y"
                    // gives id "X-Y".
                    id=s_id.substring(s_id.lastIndexOf("=")+1,s_id.length());
                    tv_url.setText(Html.fromHtml("在电脑浏览器中输入:<br>" +
                            "<u>https://"+App.ip+"/smwget?id="+id+"</u><br>" +
                            "获取扫描结果"));
                    btn_del.setVisibility(View.VISIBLE);
                    btn_submit.setText("已发送");
                    btn_submit.setEnabled(false);
                    tv_copy.setVisibility(View.VISIBLE);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }else{
            tv_url.setText("还未发送到电脑，请点击发送");
            btn_del.setVisibility(View.GONE);
            btn_submit.setEnabled(true);
            btn_submit.setText("点击发送");
            tv_copy.setVisibility(View.GONE);
        }
    }
    /**
     * Returns the package's versionName, or null when the package lookup throws.
     */
    private String getAppInfo() {
        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
            int versionCode = this.getPackageManager()
                    .getPackageInfo(pkName, 0).versionCode;
            return versionName;
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Shows the logo and an up button whose press onOptionsItemSelected turns into finish().
     */
    private void initActionBar(String name) {
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setLogo(R.drawable.point);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setTitle(name);
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                // Each press starts a fresh thread that builds a new id, so a resend creates a new
                // server entry rather than overwriting the old one.
                String re_data1=data.getWord().trim();
                if(re_data1!=null&&!re_data1.equals("")){
                    submitSmwContent = new SubmitSmwContent();
                    submitSmwContent.start();
                }else{
                    Toast.makeText(ToComputerActivity.this,
                            "未获取到要发送的数据，请重新扫描", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_ok:
                if(et_mima.getText().toString()==null||et_mima.getText().toString().equals(""))
                {
                    Toast.makeText(ToComputerActivity.this,
                            "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only lengths up to 8 pass, so "123456789" (9 chars) is rejected while "1234" is
                // saved; the length check runs before trimming.
                if(et_mima.getText().toString().length()>8){
                    Toast.makeText(ToComputerActivity.this,
                            "密码长度必须大于8", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new value affects only ids built by later submissions, not links already
                // sent.
                App.setSMWUUID(this, et_mima.getText().toString().trim());
                Toast.makeText(ToComputerActivity.this,
                        "修改成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_del:
                // Deletes by the current id field, which is set by a successful submit or rebuilt
                // from the remark in onCreate.
                DelSmwContent delSmwContent = new DelSmwContent();
                delSmwContent.start();
                break;
            case R.id.tv_copy:
                // Builds the same link the handler shows, so it is only meaningful once id has
                // been set.
                HelpUtils.Copy(this, "https://"+App.ip+"/smwget?id="+id);
                App.ToastShow(this,"已复制到剪切板");
                break;
        }
    }

    private class DelSmwContent extends Thread
    {

        @Override
        public void run() {
            handler.sendEmptyMessage(3);
            // A "Result" of "1" means success and posts code 4; any other value posts code 5.
            String result=Network.delSmwContent(id).getString("Result");

            if (result.equals("1")) {
                handler.sendEmptyMessage(4);
            } else {
                handler.sendEmptyMessage(5);
            }

        }

    }
    private class SubmitSmwContent extends Thread
    {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
            // The id is the current time as yyMMddHHmmss, a hyphen, then the stored UUID.
            String str_id=sdf.format(new Date())+"-"+App.getSMWUUID(ToComputerActivity.this);
            // The body is form-encoded: the trimmed word is URL-encoded and the remark parameter
            // is sent empty.
            String content="id="+str_id+"&content="
                    +URLEncoder.encode(data.getWord().trim())+"&remark=";
            String result=Network.InsertSmwContent(content).getString("Result");

            if (result.equals("1")) {
                // id is assigned before code 1 is posted because the handler builds the displayed
                // and saved link from it.
                id=str_id;
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(2);
            }

        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages still queued for the handler so they are not processed after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
