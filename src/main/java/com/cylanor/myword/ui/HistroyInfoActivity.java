/*
 * Shows one saved history record passed in the launching intent. It fills editable title, result
 * and remark fields plus the record's time and image, and lets the user collect or uncollect the
 * record, edit and save it, read it aloud, copy, share, open web lookups or forward it to another
 * screen. The record's time value identifies the record in the HelpUtils calls that collect or
 * save it. onCreate loads the data before the options menu is built, so onCreateOptionsMenu can
 * pick the collection icon from isCollection. The menu is kept so later item clicks can swap icons
 * and titles, and a banner ad loads only when App.isShowAd is set.
 */
package com.cylanor.myword.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.cylanor.myword.R;
import com.cylanor.myword.base.App;
import com.cylanor.myword.bean.HistoryWord;
import com.cylanor.myword.util.HelpUtils;
import com.cylanor.myword.util.StatusBarUtils;
import com.cylanor.myword.util.StringUtil;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.net.URLEncoder;
import java.util.Locale;

public class HistroyInfoActivity extends Activity implements UnifiedBannerADListener, View.OnClickListener {
    @BindView(R.id.iv_iamge)
    ImageView iv_iamge;

    @BindView(R.id.et_result)
    EditText et_result;

    @BindView(R.id.et_title)
    EditText et_title;
    @BindView(R.id.et_remark)
    EditText et_remark;
    @BindView(R.id.tv_time)
    TextView tv_time;

    private HistoryWord data = null;
    /**
     * True when the shown record is marked collected. It is set from the record in initData,
     * flipped only after HelpUtils reports success, and read by onCreateOptionsMenu to choose the
     * icon.
     */
    public boolean isCollection = false;
    /**
     * Kept from onCreateOptionsMenu so item handlers can change icons and titles; null until the
     * menu is first created.
     */
    private Menu menu;//菜单menu
    RelativeLayout bannerContainer;
    UnifiedBannerView bv;
    TextToSpeech tts;
    /**
     * Reused for each screen launched from onClick.
     */
    Intent intent;
    boolean isInitTTS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(HistroyInfoActivity.this, R.color.top_bg);
        setContentView(R.layout.act_histroy_info);
        ButterKnife.bind(this);

        App.initActionBar(this, getString(R.string.history_info_titile));
        // A missing "historyword" entry leaves data null, which initData and the menu tolerate.
        data = (HistoryWord) getIntent().getSerializableExtra("historyword");
        initData();
        initTextToSpeech();
        setEnable(true);
        if (App.isShowAd) {
            getBanner().loadAD();
        }
    }

    /**
     * Creates one banner lazily, adds it to the rl_ad container with the size from
     * getUnifiedBannerLayoutParams, and returns the cached instance on later calls.
     * bannerContainer is only assigned here, so the ad callbacks see null until this has run.
     */
    private UnifiedBannerView getBanner() {
        if (this.bv != null) {
            return this.bv;
        }
        bannerContainer = this.findViewById(R.id.rl_ad);
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        this.bv = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
        bannerContainer.addView(this.bv, this.getUnifiedBannerLayoutParams());
        return bv;
    }

    /**
     * banner 展示区域：宽为屏幕宽，高为屏幕宽 / 6.4
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Example: a 1080-pixel-wide screen gives 1080 / 6.4 = 168.75, which rounds to a
        // 169-pixel-high banner.
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.4F));
    }

    /**
     * Copies the record into the views and loads its cropped image path with Glide; any collection
     * value other than 1 counts as not collected.
     */
    private void initData() {
        if (data == null)
            return;
        et_title.setText(data.getName());
        et_result.setText(data.getWord());
        et_remark.setText(data.getRemark());
        tv_time.setText(data.getTime());
        String imagePath = data.getCropperImage();
        Glide.with(this).load(imagePath).into(iv_iamge);
        if (data.getCollection() == 1) {
            isCollection = true;
        } else {
            isCollection = false;
        }
    }

    /**
     * Toggles editing of the three text fields; onCreate starts them enabled, and a successful
     * save disables them.
     */
    private void setEnable(boolean isenable) {
        et_title.setEnabled(isenable);
        et_result.setEnabled(isenable);
        et_remark.setEnabled(isenable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.collection: // 收藏
                if (data == null) {
                    Toast.makeText(this, "未获取到数据", Toast.LENGTH_SHORT).show();
                } else if (!isCollection) {
                    // Passes 1 to mark and 0 to unmark the record identified by its time. The icon
                    // and flag change only if the call returns true, so a failed update leaves the
                    // menu as it was.
                    if (HelpUtils.collectionWords(this, data.getTime(), 1)) {
                        menu.findItem(R.id.collection).setIcon(R.drawable.menu_collectioned);
                        isCollection = true;
                        App.ToastShow(this, "收藏成功");
                    }
                } else {
                    if (HelpUtils.collectionWords(this, data.getTime(), 0)) {
                        menu.findItem(R.id.collection).setIcon(R.drawable.menu_no_collection);
                        isCollection = false;
                        App.ToastShow(this, "已取消收藏");
                    }
                }
                break;
            case R.id.edit: // 编辑
                // The item's title serves as the mode flag. If it currently reads the save text,
                // the fields are saved and the title goes back to edit; otherwise the item
                // switches to save mode and the fields open for typing.
                if (menu.findItem(R.id.edit).getTitle().equals(getString(R.string.menu_save_text))) {
                    // With a null record nothing is saved. Otherwise title and result are stored
                    // trimmed and the remark as typed, and a false return keeps save mode so the
                    // user can retry.
                    if (data == null) {
                        Toast.makeText(this, "未获取到数据", Toast.LENGTH_SHORT).show();
                    } else if (HelpUtils.updateWords(this,
                            et_title.getText().toString().trim(),
                            et_result.getText().toString().trim(),
                            data.getTime(),
                            et_remark.getText().toString())) {
                        menu.findItem(R.id.edit).setTitle(R.string.menu_edit_text);
                        setEnable(false);
                        App.ToastShow(this, "保存成功");
                    }
                } else {
                    menu.findItem(R.id.edit).setTitle(R.string.menu_save_text);
                    setEnable(true);
                    HelpUtils.showKeyboard(et_result, HistroyInfoActivity.this);
                }
                break;
        }
        // Handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs after onCreate, so isCollection already reflects the loaded record.
        getMenuInflater().inflate(R.menu.result_menu, menu);
        this.menu = menu;
        if (isCollection) {
            menu.findItem(R.id.collection).setIcon(R.drawable.menu_collectioned);
        } else {
            menu.findItem(R.id.collection).setIcon(R.drawable.menu_no_collection);
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The engine starts asynchronously; onInit runs later and, on success, sets the language to US
     * English.
     */
    private void initTextToSpeech() {
        // TTS Init
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.US);
                    if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) {
                        isInitTTS = true;
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner and the speech engine; tts is stopped, shut down and then cleared.
        if (bv != null) {
            bv.destroy();
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    @OnClick({R.id.iv_speak, R.id.tv_copy, R.id.tv_sendtocomputer, R.id.tv_share, R.id.tv_bd, R.id.tv_fanyi})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_speak:
                if (!StringUtil.isEmpty(et_result.getText().toString())) {
                    // QUEUE_ADD appends to anything already being spoken, so repeated taps read
                    // the text again in turn.
                    tts.speak(et_result.getText().toString(), TextToSpeech.QUEUE_ADD, null);
                } else {
                    Toast.makeText(this, "没要要朗读的内容", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_copy:
                if (!StringUtil.isEmpty(et_result.getText().toString())) {
                    HelpUtils.Copy(this, et_result.getText().toString());
                    App.ToastShow(this, "已复制到剪切板");
                } else {
                    App.ToastShow(this, "未获取到扫描结果");
                }

                break;
            case R.id.tv_share:
                // An empty title falls back to the app name; a title made only of spaces is not
                // empty and is passed as it is.
                HelpUtils.ShareToFriend(this, et_title.getText().toString().isEmpty() ?
                        getString(R.string.app_name) : et_title.getText().toString(), et_result.getText().toString());
                break;
            case R.id.tv_fanyi:
                // Empty text opens nothing and shows no message. The one-argument
                // URLEncoder.encode uses the platform default charset, and its result is appended
                // to the address passed to WebViewActivity under "url".
                if (!StringUtil.isEmpty(et_result.getText().toString())) {
                    intent = new Intent(this, WebViewActivity.class);
                    String encode = URLEncoder.encode(et_result.getText().toString());
                    intent.putExtra("url", "https://fanyi.baidu.com/#zh/en/" + encode);
                    startActivity(intent);
                }

                break;
            case R.id.tv_bd:
                // Works like the translate case, but opens a search and also passes a page title.
                if (!StringUtil.isEmpty(et_result.getText().toString())) {
                    intent = new Intent(this, WebViewActivity.class);
                    String encode = URLEncoder.encode(et_result.getText().toString());
                    intent.putExtra("url", "https://m.baidu.com/s?word=" + encode);
                    intent.putExtra("title", "百度一下");
                    startActivity(intent);
                }
                break;
            case R.id.tv_sendtocomputer:
                if (data == null) {
                    Toast.makeText(this, "未获取到数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The edited result text, trimmed, overwrites the record's word before the record
                // is forwarded, while a blank field keeps the stored word. The change is made on
                // the object this screen holds, so later actions here see it too.
                if (et_result.getText().toString().trim() != null && !(et_result.getText().toString().trim().equals(""))) {
                    data.setWord(et_result.getText().toString().trim());
                }
                intent = new Intent(this, ToComputerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("historyword", data);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onADReceive() {
        // bannerContainer is null until getBanner has run, which happens only when ads are
        // enabled.
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
    }

    @Override
    public void onADOpenOverlay() {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADCloseOverlay() {
    }

    /**
     * Hides the container again once the banner is closed; the other ad callbacks take no action.
     */
    @Override
    public void onADClosed() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }
}
