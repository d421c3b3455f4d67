/*
 * Turns a chosen or captured photo into recognized text through the OCR engine in Native, which is
 * opened and given its language when the view is created and closed in onDestroy.
 * handleTakePicture decodes the photo downscaled and EXIF-rotated, then startDecodeingThread runs
 * recognition on a worker thread. The worker stores the results in static arrays, saves a JPEG
 * copy with green text-line boxes, and sends a message to mHandler. mHandler updates the views and
 * stores a HistoryWord record keyed by mTime. The collect, edit and save callbacks from
 * MainActivity act on that same record and first require mCurrentPhotoPath.
 */
package com.cylanor.myword.frg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cylanor.myword.R;
import com.cylanor.myword.base.App;
import com.cylanor.myword.bean.HistoryWord;
import com.cylanor.myword.bean.RectWord;
import com.cylanor.myword.ui.MainActivity;
import com.cylanor.myword.util.HelpUtils;
import com.cylanor.myword.util.ImageUtils;
import com.cylanor.myword.util.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bridetra.Native;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描
 */
public class FrgScan extends FrgBasePicture implements View.OnClickListener, MainActivity.UpdataSacnHistory {
	public static final int DETAULT_QUALITY = 100;
	
	/**
	 * Message code read by MainHandler, sent when the language setup in onCreateView did not
	 * return 1.
	 */
	private static final int INITLANGUAGE_PROCESS_FAILD = 2003;
	public static String[] strLanguage = new String[70];
	public static int mStaticSelectedItem;
	public int mSelectedItem;
	/**
	 * Becomes 1 only when setOcrLanguage returns 1; the worker thread reports
	 * INITLANGUAGE_PROCESS_FAILD while it is 0.
	 */
	public int mOpenSetLangFlg;
	
	/**
	 * These codes and INITLANGUAGE_PROCESS_FAILD must stay distinct, because MainHandler switches
	 * on them.
	 */
	private static final int DECODEING_PROCESS_FINISH = 2001;
	private static final int DECODEING_PROCESS_FAILD = 2002;
	public static final String SAVE_INSTANCE_IMAGE_PATH = "save_instance_image_path";

	/**
	 * Filled by the worker after a successful recognition and read by MainHandler and
	 * drawTextlineRectAndSaveNewBitmap; being static, they are shared by all instances and keep
	 * the last result; the text-line rect array is read as four ints per box: left, top, right,
	 * bottom.
	 */
	public  static int [] mwholeWordRect;
	public  static int [] mwholdTextLineRect;
	public static String[] mwholeWord;
	public static String[] mwholeTextLine;
    public Bitmap mBitmap;
    public String tempImagePathDir;

	private String mCurrentPhotoPath;
    /**
     * Static, so it survives across instances; saveHistoryWord stores it as the record's original
     * image.
     */
    private static  String OriginalImage ;
    /**
     * Null until the first successful recognition, so collect, cancel and update calls made before
     * then pass a null key.
     */
    private String mTime;
	private Context mContext;
	private View mRootView;

	@ViewInject(R.id.et_title)
	private EditText et_title;
	@ViewInject(R.id.et_result)
	private EditText et_result;
	@ViewInject(R.id.iv_iamge)
	private ImageView iv_iamge;
	@ViewInject(R.id.ll_result)
	private LinearLayout ll_result;
	@ViewInject(R.id.ll_nodata)
	private LinearLayout ll_nodata;
	@ViewInject(R.id.ll_addimg)
	private LinearLayout ll_addimg;
	@ViewInject(R.id.tv_nodata)
	private TextView tv_nodata;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.et_remark)
	private EditText et_remark;
	@ViewInject(R.id.rl_ad)
	private RelativeLayout rl_ad;
	@ViewInject(R.id.scrollview)
	private ScrollView mScrollView;


	public ImageLoader imageLoader = ImageLoader.getInstance();
	ProgressDialog mypDialog;

	AlertDialog.Builder noPictureDialog;
	AlertDialog.Builder recognitionFailedDialog;
	AlertDialog.Builder missingLibraryDialog;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	
	/**
	 * Messages from the worker thread arrive here, and only this handler touches the views after
	 * recognition.
	 */
	public  Handler mHandler = new MainHandler();
	boolean isCarmera = false;
	
	/**
	 * Each case dismisses the progress dialog, when it is showing, before it shows the outcome.
	 */
	private class MainHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DECODEING_PROCESS_FINISH:
				if (mypDialog != null && mypDialog.isShowing()) {
					mypDialog.dismiss();
				}
                ll_addimg.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
				// A null or empty word list shows the retry text, and tapping ll_nodata reopens
				// the picture menu through onClick.
				if(mwholeWord != null && mwholeWord.length > 0)
				{
                    ll_result.setVisibility(View.VISIBLE);
                    ll_nodata.setVisibility(View.GONE);
                    StringBuilder sb = new StringBuilder();
                    // Words are joined with no separator, e.g. {"ab","cd"} gives "abcd".
                    for (int i = 0; i < mwholeWord.length; i++) {
                        sb.append(mwholeWord[i]);
                    }
					// Cleared because the record saved below always starts with collection 0.
					MainActivity.isCollection = false;
                    et_result.setText(sb.toString());
                    // mTime is the key used later to collect, uncollect and update this entry, so it
                    // carries the seconds.
                    mTime = sdf.format(new Date());
                    tv_time.setText(mTime);
                    // By now mCurrentPhotoPath points at the boxed JPEG if the worker managed to
                    // write it; otherwise it still points at the picked photo.
                    saveHistoryWord(et_title.getText().toString(),sb.toString(),mTime);
				}
				else
				{
                    tv_nodata.setText("图片识别失败，点击重试");
                    ll_result.setVisibility(View.GONE);
                    ll_nodata.setVisibility(View.VISIBLE);
				}
				break;
			case DECODEING_PROCESS_FAILD:
				if (mypDialog != null && mypDialog.isShowing()) {
					mypDialog.dismiss();
				}
				// msg.arg1 carries the engine's return code, but only the generic dialog is shown.
				recognitionFailedDialog.show();
				break;
			case INITLANGUAGE_PROCESS_FAILD:
				if (mypDialog != null && mypDialog.isShowing()) {
					mypDialog.dismiss();
				}
				missingLibraryDialog.show();
				break;
			default:
				break;
			}
		}
	}

    public static String getOriginalImage() {
        return OriginalImage;
    }

    public static void setOriginalImage(String originalImage) {
        OriginalImage = originalImage;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		FrgScan.mStaticSelectedItem = 0;
		this.mOpenSetLangFlg = 0;
		// The engine is opened and its language set before the view is built, on each call of
		// onCreateView.
		Native.openOcrEngine(App.mstrFilePathForDat);
		if (Native.setOcrLanguage(Native.TIANRUI_LANGUAGE_CHINESE_MIXED) == 1) {
			this.mOpenSetLangFlg = 1;
		}
		this.mSelectedItem = 1;
		// The view is inflated and injected only once; later calls reuse it, so the views keep
		// their state between visits.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.frg_item, null);
			ViewUtils.inject(this, mRootView);
				imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
            ll_result.setVisibility(View.GONE);
            ll_nodata.setVisibility(View.GONE);
            mScrollView.setVisibility(View.GONE);
            ll_addimg.setVisibility(View.VISIBLE);

			// The fields stay read-only until editHistory enables them.
			et_title.setEnabled(false);
			et_result.setEnabled(false);
			et_remark.setEnabled(false);
			initDialog();
			
		}
		// A view that still has a parent cannot be returned to a new container, so the cached view
		// is detached first.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

    /**
     * The create() results are discarded; each show() on a Builder builds a new dialog from these
     * settings.
     */
    private void initDialog(){
        mypDialog = new ProgressDialog(getActivity());
        mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mypDialog.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));
        mypDialog.setMessage("正在很努力的识别...");
        mypDialog.setIndeterminate(false);
        // 设置ProgressDialog 的进度条是否不明确
        mypDialog.setCancelable(true);
        // 设置ProgressDialog 是否可以按退回按键取消
        noPictureDialog = new AlertDialog.Builder(getActivity());
        noPictureDialog.setTitle("温馨提示");
        noPictureDialog.setMessage("没有选择图片文件");
        noPictureDialog.setPositiveButton("返回",null);
        noPictureDialog.create();
        missingLibraryDialog = new AlertDialog.Builder(getActivity());
        missingLibraryDialog.setTitle("温馨提示");
        missingLibraryDialog.setMessage("你没有正确放置库文件“BrideTra.dat！”");
        missingLibraryDialog.setPositiveButton("返回",null);
        missingLibraryDialog.create();
        recognitionFailedDialog = new AlertDialog.Builder(getActivity());
        recognitionFailedDialog.setTitle("温馨提示");
        recognitionFailedDialog.setMessage("图片识别失败");
        recognitionFailedDialog.setPositiveButton("返回",null);
        recognitionFailedDialog.create();
    }
	
	@Override
	public void onDestroy() {
		// The engine is closed before the fragment's own teardown.
		Native.closeOcrEngine();
		super.onDestroy();
	}

	@Override
	public void handleTakePicture(String picPath) {
		// The path is kept even when decoding fails, which lets the collect and edit guards pass.
		mCurrentPhotoPath = picPath;
        ImageUtils.displayImage(mContext,iv_iamge,mCurrentPhotoPath);
        if(isCarmera)
        {
            Intent data = new Intent();
            data.putExtra("selected_picture_path", mCurrentPhotoPath);
            getActivity().setResult(Activity.RESULT_OK, data);
			isCarmera = false;
        }

		if(mCurrentPhotoPath != null){
			// Both sides must exceed 2000 to scale, e.g. 4500x3000 gives 4500/2000+1 = 3, and the
			// decoder may round it down to a power of two, while 3000x1500 is left unscaled.
			int iRatio = 1;
			int rotateDegree = readPicDegree(mCurrentPhotoPath);

			BitmapFactory.Options opts2 = new BitmapFactory.Options();
			opts2.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns
			// null, so mBitmap holds no pixels until the second decode below.
			mBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, opts2);
			int picw = opts2.outWidth;
			int pich = opts2.outHeight;
			if (picw > 2000 && pich > 2000) {
				if (picw > pich) {
					iRatio = picw / 2000 + 1;
				} else {
					iRatio = pich / 2000 + 1;
				}
			}
			opts2.inSampleSize = iRatio;
			opts2.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Must be reset before the second decode, or it would again return only the bounds and
			// mBitmap would stay null.
			opts2.inJustDecodeBounds = false;
			mBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, opts2);

			// Rotation happens after the downscaled decode, so it costs less memory.
			if(rotateDegree !=0 && mBitmap != null) {
                mBitmap = rotateBitmap(rotateDegree ,mBitmap);
            }
			if (mBitmap != null) {
				startDecodeingThread();
			} else {
				// A picture that could not be decoded gets the "no picture" dialog.
				noPictureDialog.show();
			}
		}
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270; normal, mirrored, missing or unreadable data
	 * gives 0, because an IOException leaves exif null.
	 */
	public  int readPicDegree(String path)
	{
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int degree = 0; //照片默认的方向
		if (exif != null) {
			// 读取图片中相机方向信息
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					break;
			}
		}
return degree;
}

/**
 * 旋转图片
 * @param angle
 * @param bitmap
 * @return Bitmap
 */
public static Bitmap rotateBitmap(int angle,Bitmap bitmap) {
	//旋转图片 动作
	Matrix matrix = new Matrix();
	// Android's y axis points down, so a positive angle turns the picture clockwise; with this
	// matrix createBitmap returns a new bitmap sized to the rotated bounds, e.g. 90 degrees turns
	// 4000x3000 into 3000x4000.
	matrix.postRotate(angle);
	// 创建新的图片
	return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
			bitmap.getHeight(), matrix, true);
}

	/**
	 * The progress dialog is shown and the add-image panel restored before the worker starts; only
	 * the message it sends brings up the results or a failure dialog.
	 */
	public void startDecodeingThread() {
		mypDialog.show();
		tv_nodata.setText("正在识别");
        ll_result.setVisibility(View.GONE);
        ll_nodata.setVisibility(View.GONE);
        mScrollView.setVisibility(View.GONE);
        ll_addimg.setVisibility(View.VISIBLE);
		Thread decodeingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread and reads mBitmap, so a new picture handled before this
				// finishes can swap the bitmap mid-read. The int array is width*height, e.g. about
				// 1333x1000 gives about 1.3 million ints.
				int picw = mBitmap.getWidth();
                int pich = mBitmap.getHeight();
                int[] pix = new int[picw * pich];
                mBitmap.getPixels(pix, 0, picw, 0, 0, picw, pich);
                // Stays 0 on the language-failure path, so that message carries 0 as its arg1.
                int rlt = 0;
				if (mOpenSetLangFlg == 1) {
					// Only a return of exactly 1 counts as success; any other value is sent as
					// arg1 with the failure code.
					rlt = Native.recognizeImage(pix, picw, pich);
					if (rlt != 1) {
						mHandler.sendMessage(mHandler.obtainMessage(DECODEING_PROCESS_FAILD, rlt, 0));
					} else {
						// All four arrays are read before drawing, because
						// drawTextlineRectAndSaveNewBitmap uses the text-line rects.
						mwholeWord = Native.getWholeWordResult();
						mwholeTextLine = Native.getWholeTextLineResult();
						mwholeWordRect = Native.getWholeWordRect();
						mwholdTextLineRect = Native.getWholeTextLineRect();
                        // Drawing and saving finish on this thread before FINISH is sent, so
                        // saveHistoryWord sees the new path.
                        drawTextlineRectAndSaveNewBitmap();
						mHandler.sendMessage(mHandler.obtainMessage(DECODEING_PROCESS_FINISH, rlt, 0));
					}
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(INITLANGUAGE_PROCESS_FAILD, rlt, 0));
				}
			}
		});
		decodeingThread.setName("decodeingThread");
		decodeingThread.start();
	}

	/**
	 * A Canvas needs a mutable bitmap and BitmapFactory output is immutable by default, so the
	 * pixels are copied into a fresh ARGB_8888 bitmap first.
	 */
	public void drawTextlineRectAndSaveNewBitmap(){
		int picw = mBitmap.getWidth();
        int pich = mBitmap.getHeight();
        // dRatio stays 1, so the rectangles are drawn at the coordinates the engine returns for
        // mBitmap's size.
        double dRatio = 1;
        int[] pix = new int[picw * pich];
        mBitmap.getPixels(pix, 0, picw, 0, 0, picw, pich);
        Bitmap dstBitmap = Bitmap
            .createBitmap(picw, pich, Bitmap.Config.ARGB_8888);
        dstBitmap.setPixels(pix, 0, picw, 0, 0, picw, pich);
        int top, left, right, bottom;

        Canvas canvas = new Canvas(dstBitmap);
        Paint p = new Paint();
        p.setColor(Color.GREEN);
        p.setAntiAlias(true);// 设置画笔的锯齿效果
        p.setStyle(Paint.Style.STROKE); // 设置空心
        if (mwholdTextLineRect != null) {

            // Steps four ints per box, so the array length must be a multiple of four, e.g.
            // {10,20,110,40} draws one box from (10,20) to (110,40).
            for (int i = 0; i < mwholdTextLineRect.length; i += 4) {
                left = (int) (mwholdTextLineRect[i] / dRatio);
                top = (int) (mwholdTextLineRect[i + 1] / dRatio);
                right = (int) (mwholdTextLineRect[i + 2] / dRatio);
                bottom = (int) (mwholdTextLineRect[i + 3] / dRatio);
                canvas.drawRect(left, top, right, bottom, p);
            }
        }
		tempImagePathDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"data/myWZSMW/";
		File mWorkingPath = new File(tempImagePathDir);
        boolean mCreatFolderFlg = true;
        // If the folder can't be made, nothing is saved and mCurrentPhotoPath keeps the picked
        // photo.
        if (!mWorkingPath.exists()) {
            if (!mWorkingPath.mkdirs()) {
                mCreatFolderFlg = false;
            }
        }
        if (mCreatFolderFlg) {
            long dateTaken = System.currentTimeMillis();
            // The name is the time to the second with no extension, so two saves in the same
            // second write the same file.
            String datetime = DateFormat.format("yyyyMMddkkmmss", dateTaken)
                .toString();
            try (FileOutputStream out = new FileOutputStream(tempImagePathDir
                        + datetime)) {
                // Written at quality 90, so the saved copy is recompressed and not the untouched
                // pixels.
                dstBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
				// Set only after the JPEG is written and flushed; on any IO error the previous path
				// is kept.
				mCurrentPhotoPath = tempImagePathDir+datetime;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	@OnClick({R.id.iv_iamge, R.id.tv_copy, R.id.tv_share, R.id.ll_addimg, R.id.tv_add, R.id.iv_add, R.id.ll_nodata})
	public void onClick(View v) {
		// Four ids, plus ll_nodata below, all open the picture menu to choose a new image.
		switch (v.getId()) {
			case R.id.iv_iamge://重新添加图片
			case R.id.tv_add:
			case R.id.ll_addimg:
			case R.id.iv_add:
				showPopupMenu();
				break;
			case R.id.tv_copy:
				// Copies only when the result field has text; otherwise only a toast is shown.
				if(StringUtil.isEmpty(et_result.getText().toString()))
					App.ToastShow(mContext,"未获取到扫描结果");
				else {
					HelpUtils.Copy(mContext, et_result.getText().toString());
					App.ToastShow(mContext, "已复制到剪切板");
				}
				break;
			case R.id.tv_share:
				// An empty title is shared under the app name.
				HelpUtils.ShareToFriend(mContext,et_title.getText().toString().isEmpty() ? getString(R.string.app_name) : et_title.getText().toString(),et_result.getText().toString());
				break;
			case R.id.ll_nodata:
				showPopupMenu();
				break;
			default:
				break;
		}
	}

    /**
     * 添加到数据库
     * @param name
     * @param words
     * @param time
     */
    private void saveHistoryWord(String name,String words,String time){
        // New records always start uncollected; a DbException is only logged, so the UI shows the
        // result either way.
        HistoryWord data = new HistoryWord();
        data.setCropperImage(mCurrentPhotoPath);
        data.setOriginalImage(getOriginalImage());
        data.setName(name);
        data.setWord(words);
        data.setTime(time);
		data.setCollection(0);
        try {
            App.getDataBase(mContext).saveOrUpdate(data);
            LogUtils.i("保存成功");
        } catch (DbException e) {
            LogUtils.i("保存失败");
            e.printStackTrace();
        }
    }

	/**
	 * 解析json数据在RectWord中
	 * @param json
	 * @return ArrayList<RectWord>
	 */
	private ArrayList<RectWord> AnalyticalJson(String json) {
		// Expects {"retData":[{"rect":{"left","top","width","height"},"word":...}]}; a null input,
		// bad JSON or any missing key gives null for the whole list, not a partial list.
		if(json == null)
			return null;
		try {
			ArrayList<RectWord> list = new ArrayList<RectWord>();
			JSONObject object=new JSONObject(json);
			JSONArray array=object.getJSONArray("retData");
			for(int i=0;i<array.length();i++)
			{
				JSONObject oItem=array.getJSONObject(i);
				JSONObject rect = oItem.getJSONObject("rect");
				RectWord data = new RectWord();
				data.setLeft(rect.getInt("left"));
				data.setHeight(rect.getInt("height"));
				data.setTop(rect.getInt("top"));
				data.setWidth(rect.getInt("width"));
				data.setWord(oItem.getString("word"));
				list.add(data);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean collectionHistory() {
		// The guard checks mCurrentPhotoPath, not mTime; the record keyed by mTime is set to 1,
		// and true comes back only when HelpUtils reports success.
		if(mCurrentPhotoPath ==null)
			App.ToastShow(mContext,"请先选择照片");
		else if(HelpUtils.collectionWords(mContext,mTime,1)) {
			App.ToastShow(mContext, "收藏成功");
			return true;
		}
		else
			App.ToastShow(mContext,"收藏失败");
		return false;
	}

	@Override
	public boolean cancelCollection() {
		// Same guard and key as collectionHistory, but it writes 0.
		if(mCurrentPhotoPath ==null)
			App.ToastShow(mContext,"请先选择照片");
		else if(HelpUtils.collectionWords(mContext,mTime,0)) {
			App.ToastShow(mContext, "已取消收藏");
			return true;
		}
		else
			App.ToastShow(mContext,"取消收藏失败");
		return false;
	}

	@Override
	public boolean editHistory() {
		// Enabling the three fields is the whole edit mode; saveHistory turns them off again after
		// a successful update.
		if(mCurrentPhotoPath ==null){
			App.ToastShow(mContext, "请先选择照片");
			return false;
		}else {
			et_title.setEnabled(true);
			et_result.setEnabled(true);
			et_remark.setEnabled(true);
		}
		return true;
	}

	@Override
	public boolean saveHistory() {
		// Title and result are trimmed but the remark is not; after a failed update the fields
		// stay editable so the user can retry.
		if(mCurrentPhotoPath ==null)
			App.ToastShow(mContext,"请先选择照片");
		else if(HelpUtils.updateWords(mContext, et_title.getText().toString().trim(),
                et_result.getText().toString().trim(), mTime, et_remark.getText().toString())){
			et_title.setEnabled(false);
			et_result.setEnabled(false);
			et_remark.setEnabled(false);
			App.ToastShow(mContext, "保存成功");
			return true;
		}else {
			et_title.setEnabled(true);
			et_result.setEnabled(true);
			et_remark.setEnabled(true);
			App.ToastShow(mContext,"保存失败");
		}
		return false;
	}
}
