/*
 * Launch screen that loads server configs, then shows the privacy policy and a login before
 * deciding where to go. loadConfigs chains a network call on the db thread to a UI step that shows
 * the privacy dialog on success or an exit alert on failure. After login, processIntent takes a
 * file shared or opened into the app, picks the list of conversions from its MIME type, checks its
 * extension against every AbilityEnum, and opens the file selection screen for the chosen
 * conversion. Any other launch, a login failure or a refused permission sends the user to the main
 * screen and closes this one.
 */
package com.pribevel.wechatrestore.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.ui.login.LoginUtil;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.Linq;
import com.pribevel.wechatrestore.utils.ListUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PrivacyUtils;
import com.pribevel.wechatrestore.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StartActivity extends AppCompatActivity implements SafeHandler.UIMessageCallback {
    private static final int REQUEST_CODE_LOGIN = 102;
    String[] allPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    AbilityEnum selectAbiblity;
    final String pdfMimeType = "application/pdf";
    /**
     * other2pdf and other2pdfAbility, like pdf2other and pdf2otherAbility, are parallel arrays:
     * the label at index i names the ability at index i, e.g. index 1 pairs "excel转pdf" with
     * EXCEL_TO_PDF.
     */
    final String[] other2pdf = new String[]{"word转pdf", "excel转pdf", "ppt转pdf", "图片转pdf"};
    final String[] pdf2other = new String[]{"pdf转word", "pdf转excel", "pdf转ppt", "pdf转图片"};
    final AbilityEnum[] other2pdfAbility = new AbilityEnum[]{AbilityEnum.WORD_TO_PDF, AbilityEnum.EXCEL_TO_PDF, AbilityEnum.PPT_TO_PDF, AbilityEnum.IMAGE_TO_PDF};
    final AbilityEnum[] pdf2otherAbility = new AbilityEnum[]{AbilityEnum.PDF_TO_WORD, AbilityEnum.PDF_TO_EXCEL, AbilityEnum.PDF_TO_PPT, AbilityEnum.PDF_TO_IMAGE};
    /**
     * Set by processType to one of the pairs above and read by the choice dialog in processUri.
     */
    String[] currentConvertTypeDescs = null;
    AbilityEnum[] currentConvertTypes = null;
    /**
     * Created in a field initializer, so the handler is bound to the main thread's looper; it
     * keeps this activity only through a weak reference.
     */
    SafeHandler safeHandler = new SafeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_start);
        initView();
        // Observing the lifecycle lets the handler drop pending chain steps in ON_DESTROY, so a
        // config request that finishes after the screen closes shows no dialog.
        getLifecycle().addObserver(safeHandler);

        loadConfigs();
    }

    private void initView() {
        String pkgName = getPackageName();
        // The drawable is looked up by name at runtime; getIdentifier returns 0 when no resource
        // has that name.
        int resId = getResources().getIdentifier("welcome_ocr", "drawable", pkgName);
        ((ImageView)findViewById(R.id.ivWelcome)).setImageResource(resId);
    }

    private void loadConfigs() {
        // The config request runs on the db thread and its Boolean result is handed to the UI
        // step, which unboxes it with the cast.
        safeHandler.newChainRunBuilder()
                .beginOnDb(() -> {
                    DataResponse<Map<String, String>> configResp = HttpManager.configs();
                    if (configResp.isOk()) {
                        // Configs are cached only on success; on failure the UI step closes the
                        // app.
                        CacheUtil.setConfigs(configResp.getData());
                    }
                    return configResp.isOk();
                })
                .continueOnUI(isok -> {
                    if ((boolean) isok) {
                        showPrivacyPolicy();
                    } else {
                        showExitAppAlert();
                    }
                }).start();
    }

    /**
     * The first callback runs when the policy is accepted and starts the login; the second closes
     * the screen.
     */
    private void showPrivacyPolicy() {
        PrivacyUtils.showPrivacyPolicyDialog(this,
                () -> {
                    LoginUtil.of(this, safeHandler)
                            .setLoginSuccesCallback(() -> {
                                ToastUtil.showToast("登录成功");
                                processIntent();
                            })
                            .setLoginFailedCallback(() -> {
                                ToastUtil.showToast("登录失败");
                                // Opening the main screen before finish hands the user on rather
                                // than leaving the app.
                                gomain();
                                finish();
                            })
                            .setPermissionRejectCallback(() -> startAfterPermissionRejected())
                            .ensureLogin();
                },
                () -> finish()
        );
    }

    private void startAfterPermissionRejected(){
        gomain();
        finish();
    }

    void processIntent() {
        Intent shareIntent = getIntent();

        // ACTION_SEND carries the file in EXTRA_STREAM and ACTION_VIEW in the intent data; any
        // other action, such as a plain launch, goes to the main screen.
        String action = shareIntent.getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            processSend(shareIntent);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            processView(shareIntent);
        } else {
            gomain();
            finish();
        }
    }

    private void processView(Intent shareIntent) {
        processType(shareIntent);
        Uri uri = shareIntent.getData();
        processUri(uri);
    }

    private void processSend(Intent shareIntent) {
        processType(shareIntent);
        Uri uri = shareIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        processUri(uri);
    }

    /**
     * Only an exact "application/pdf" type offers conversions from PDF; every other type,
     * including null, offers conversions to PDF.
     */
    private void processType(Intent shareIntent) {
        String type = shareIntent.getType();
        if (pdfMimeType.equals(type)) {
            currentConvertTypeDescs = pdf2other;
            currentConvertTypes = pdf2otherAbility;
        } else {
            currentConvertTypeDescs = other2pdf;
            currentConvertTypes = other2pdfAbility;
        }
    }

    /**
     * Returns true as soon as the source file type of any ability lists this file's extension,
     * whatever MIME type the intent declared.
     */
    private boolean isFileSupported(File file){
        String ext = FileUtil.getFileExtension(file.getName());
        for (AbilityEnum abilityEnum : AbilityEnum.values()) {
            if (abilityEnum.getSrcFileType().getFileExtensionWithDot().contains(ext)){
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the comma-separated list shown in the unsupported-file dialog from every ability's
     * source extensions.
     */
    public String getAllSupportFileExtensions(){
        return Linq.of(AbilityEnum.values()).flatMap(x -> x.getSrcFileType().getFileExtensionWithDot()).join(",");
    }

    private void processUri(Uri uri) {
        List<String> srcFiles = new ArrayList<>();
        File file = FileUtil.getFileFromUri(uri, this);
        String ext = FileUtil.getFileExtension(file.getName());
        // The extension is checked before the file's existence, so an unsupported file shows this
        // dialog even if it cannot be read.
        if (!isFileSupported(file)){
            new AlertDialog.Builder(this).setTitle("温馨提示")
                    .setMessage("非常抱歉，暂时不支持"+ext+"文件转换. 目前只支持下列各式的文件转换:\n"+getAllSupportFileExtensions())
                    .setCancelable(false)
                    .setPositiveButton("确定并关闭程序", (di, i) -> {
                        di.dismiss();
                        finish();
                    })
                    .show();
            return;
        }
        if (file.exists()) {
            // A second login check runs before conversion, with its own messages for a refused
            // permission or a failed login.
            LoginUtil.of(this, safeHandler)
                    .setPermissionRejectCallback(() -> {
                        ToastUtil.showToast("您拒绝了权限，无法正常转换，将为您跳转到首页");
                        gomain();
                        finish();
                    })
                    .setLoginFailedCallback(() -> {
                        ToastUtil.showToast("登录失败，无法正常转换，将为您跳转到首页");
                        gomain();
                        finish();
                    })
                    .setLoginSuccesCallback(() -> {
                        new MaterialDialog.Builder(this)
                                .title("请选择转换类型")
                                .content(file.getName())
                                .items(currentConvertTypeDescs)
                                .positiveText("确定")
                                .onPositive((dialog, action) -> {
                                })
                                .itemsCallbackSingleChoice(0, (dialog1, itemView, which, text) -> {
                                    // srcFiles holds this one path and is passed to the file
                                    // selection screen as its starting list.
                                    srcFiles.add(file.getAbsolutePath());
                                    // The chosen label is mapped back through the parallel arrays;
                                    // index -1 means the text matched no label and the dialog
                                    // stays open with a hint.
                                    int index = ListUtil.indexOf(currentConvertTypeDescs, text.toString());
                                    if (index != -1) {
                                        selectAbiblity = currentConvertTypes[index];
                                        dialog1.dismiss();
                                        NavigateUtil.goConvertFileSelectActivity(this, selectAbiblity, srcFiles, null);
                                        finish();
                                    } else {
                                        ToastUtil.showToast("请选择转换类型");
                                    }
                                    return true;
                                })
                                .autoDismiss(false)
                                .canceledOnTouchOutside(false)
                                .show();
                    }).ensureLogin();
        } else {
            /*
            没有获取到文件路径
             */
            new MaterialDialog.Builder(this)
                    .title("温馨提示")
                    .content("很抱歉，没有获取到文件路径，无法打开，程序即将退出。")
                    .positiveText("确定")
                    .onPositive((dialog, action) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .autoDismiss(true)
                    .canceledOnTouchOutside(false)
                    .show();
        }
    }

    private void gomain() {
        NavigateUtil.goMainActivity(this);
    }

    /**
     * Shown when the config request fails; confirming closes the screen since the app cannot run
     * without the configs.
     */
    private void showExitAppAlert(){
        new MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("非常抱歉，连接服务器失败，应用程序即将关闭， 请重新打开使用。")
                .positiveText("确定")
                .onPositive((dialog, action) -> {
                    dialog.dismiss();
                    finish();
                })
                .autoDismiss(true)
                .canceledOnTouchOutside(false)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result for REQUEST_CODE_LOGIN resumes the same intent handling that a
        // successful login callback starts.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            processIntent();
        }
    }

    /**
     * Left empty: this screen only uses chain steps, so messages without a registered step are
     * ignored.
     */
    @Override
    public void processUIMessage(Message msg) {

    }
}
