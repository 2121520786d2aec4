/*
 * Shows one decoded barcode result: its text, image, format, type, time and selected metadata,
 * plus up to four action buttons from a ResultHandler that the DataManager singleton holds.
 * onCreate fills the screen from the launching intent through setData. When the intent carries a
 * history index under ITEM_NUMBER, onResume rebuilds that history item, stores a new handler in
 * DataManager, and fills the screen again from an intent built by makeResultIntent. A single
 * onClick serves the toolbar buttons and the popup menu built by ShowMenu, and its cases start
 * scanning, history, sharing, a store page or a mail client, or show an about dialog.
 */
package com.google.zxing.client.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syderix.home.nga.R;
import com.google.zxing.MenuFragment;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.android.history.HistoryActivity;
import com.google.zxing.client.android.history.HistoryItem;
import com.google.zxing.client.android.history.HistoryManager;
import com.google.zxing.client.android.result.ResultButtonListener;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.client.android.share.ShareActivity;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.Map;

public class ResultActivity extends FragmentActivity implements OnClickListener
{
    private TextView                                   mResultCode                 = null;
    private ImageView                                  mResultImg                  = null;
    private TextView                                   mResultMessage              = null;
    private PopupWindow                                mPopWindow                  = null;
    private DrawerLayout                               mDrawerLayout               = null;
    private ImageView                                  mStyleIcon;
    private TextView                                   mStyleTextView;
    private TextView                                   mTimeTextView;
    /**
     * Only these metadata keys reach the meta_text line in makeResultIntent; every other key in a
     * result's metadata map is skipped.
     */
    private static final Collection<ResultMetadataType> DISPLAYABLE_METADATA_TYPES =
                                                                                       EnumSet.of(ResultMetadataType.ISSUE_NUMBER,
                                                                                           ResultMetadataType.SUGGESTED_PRICE,
                                                                                           ResultMetadataType.ERROR_CORRECTION_LEVEL,
                                                                                           ResultMetadataType.POSSIBLE_COUNTRY);

    /**
     * Shows a barcode image sent as compressed bytes under the bundle key barcode_bitmap. The
     * image is set only when that key is present. The message posted in onResume carries the
     * Result as its obj, and this handler does not read obj.
     */
    Handler                                            mHandler                    = new Handler()
                                                                                   {

                                                                                       @Override
                                                                                       public void handleMessage(Message msg)
                                                                                       {
                                                                                           super.handleMessage(msg);

                                                                                           Bitmap barcode = null;
                                                                                           Bundle bundle = msg.getData();
                                                                                           if (bundle != null)
                                                                                           {
                                                                                               byte[] compressedBitmap =
                                                                                                   bundle.getByteArray("barcode_bitmap");
                                                                                               if (compressedBitmap != null)
                                                                                               {
                                                                                                   barcode =
                                                                                                       BitmapFactory.decodeByteArray(compressedBitmap,
                                                                                                           0,
                                                                                                           compressedBitmap.length,
                                                                                                           null);
                                                                                                   // Mutable copy:
                                                                                                   barcode =
                                                                                                       barcode.copy(Bitmap.Config.ARGB_8888,
                                                                                                           true);
                                                                                               }

                                                                                               if (barcode != null)
                                                                                               {
                                                                                                   mResultImg.setImageBitmap(barcode);
                                                                                               }
                                                                                           }
                                                                                       }
                                                                                   };

    /**
     * Fills the views from optional intent extras. A missing extra leaves its view as it was, but
     * the message text is always replaced by whatever lines were collected, in the order format,
     * type, time, meta, each ending in a newline. The buttons come from the handler held by
     * DataManager, so that handler must belong to this result before the call.
     */
    private void setData(Intent intent)
    {
        if (intent.hasExtra("barcode"))
        {
            mResultImg.setImageBitmap((Bitmap) intent.getParcelableExtra("barcode"));
        }
        if (intent.hasExtra("contents_text"))
        {
            mResultCode.setText(intent.getStringExtra("contents_text"));
        }
        StringBuffer msgBuffer = new StringBuffer();
        if (intent.hasExtra("format_text"))
        {
            msgBuffer.append(getString(R.string.msg_default_format) + " " + intent.getStringExtra("format_text") + "\n");
        }
        if (intent.hasExtra("type_text"))
        {
            msgBuffer.append(getString(R.string.msg_default_type) + " " + intent.getStringExtra("type_text") + "\n");
            mStyleTextView.setText(intent.getStringExtra("type_text"));
            // Only the exact string QR_CODE picks the QR icon; any other type text gets the
            // barcode icon.
            if (intent.getStringExtra("type_text").equals("QR_CODE"))
            {
                mStyleIcon.setImageResource(R.drawable.qrcode_icon_img);
            }
            else
            {
                mStyleIcon.setImageResource(R.drawable.barcode_icon_img);
            }
        }
        if (intent.hasExtra("time_text"))
        {
            msgBuffer.append(getString(R.string.msg_default_time) + " " + intent.getStringExtra("time_text") + "\n");
            mTimeTextView.setText(intent.getStringExtra("time_text"));
        }
        if (intent.hasExtra("meta_text"))
        {
            msgBuffer.append(getString(R.string.msg_default_meta) + " " + intent.getStringExtra("meta_text") + "\n");
        }
        mResultMessage.setText(msgBuffer);

        // With no handler in DataManager, no buttons are set up, and the data image path below is
        // also never read, since it sits inside this branch.
        ResultHandler resultHandler = DataManager.getInstance().getHandler();
        if (resultHandler != null)
        {
            ViewGroup resultButton2 = (ViewGroup) findViewById(R.id.button_2_layout);
            ViewGroup resultButton3 = (ViewGroup) findViewById(R.id.button_3_layout);
            ViewGroup resultButton4 = (ViewGroup) findViewById(R.id.button_4_layout);
            // All three layouts start hidden so that exactly one, chosen by the count, ends up
            // visible, including when setData runs a second time from onResume.
            resultButton2.setVisibility(View.GONE);
            resultButton3.setVisibility(View.GONE);
            resultButton4.setVisibility(View.GONE);
            int buttonCount = resultHandler.getButtonCount();
            ViewGroup buttonView;
            // Counts 0 to 2 and any count above 4 use the two-button layout, 3 uses the
            // three-button layout and 4 uses the four-button layout; for example, a count of 3
            // shows button_3_layout.
            switch (buttonCount)
            {
                case 0:
                case 1:
                    buttonView = resultButton2;
                    break;
                case 2:
                    buttonView = resultButton2;
                    break;
                case 3:
                    buttonView = resultButton3;
                    break;
                case 4:
                    buttonView = resultButton4;
                    break;
                default:
                    buttonView = resultButton2;
                    break;
            }
            buttonView.setVisibility(View.VISIBLE);
            // Walks four child positions but sets up only the first buttonCount. With a count of
            // 2, children 0 and 1 get text and a ResultButtonListener for their index, and the
            // rest keep their layout defaults.
            for (int x = 0; x < 4; x++)
            {
                TextView button = (TextView) buttonView.getChildAt(x);
                if (x < buttonCount)
                {
                    button.setVisibility(View.VISIBLE);
                    button.setText(resultHandler.getButtonText(x));
                    button.setOnClickListener(new ResultButtonListener(resultHandler, x));
                }
            }
            // The data extra is a file path, and its image replaces any barcode extra set above.
            // An empty path is skipped.
            if (intent.hasExtra("data"))
            {
                String filePath = intent.getStringExtra("data");
                if (filePath.length() > 0)
                {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, and
                    // inSampleSize 3 asks the decoder for a smaller, subsampled image, so both cut
                    // the decoded bitmap's memory.
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    opt.inPurgeable = true;
                    opt.inSampleSize = 3;
                    opt.inInputShareable = true;
                    // 从文件加载图片
                    mResultImg.setImageBitmap(BitmapFactory.decodeFile(filePath, opt));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which is why the title bar is
        // dropped first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.result_layout);

        MenuFragment fragment = new MenuFragment();
        // A plain commit throws if the activity state has already been saved, which has not
        // happened yet during onCreate.
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_drawer_container, fragment).commit();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_activity_drawer_root);
        mResultCode = (TextView) findViewById(R.id.result_code);
        mResultImg = (ImageView) findViewById(R.id.result_img);
        mResultMessage = (TextView) findViewById(R.id.result_message);
        mStyleIcon = (ImageView) findViewById(R.id.style_icon);
        mStyleTextView = (TextView) findViewById(R.id.style_text);
        mTimeTextView = (TextView) findViewById(R.id.time);

        // setData writes straight to the view fields, so every lookup above must be done first.
        setData(getIntent());

        // Both buttons go to the shared onClick, which switches on the view id.
        findViewById(R.id.share_btn_img).setOnClickListener(this);
        findViewById(R.id.menu_btn).setOnClickListener(this);
    }

    /**
     * Inflates the popup menu and anchors it under view, shifted left by 110 dp and down by 3 dp
     * using the screen density; at density 2.0 that is -220 and 6 pixels. Each call builds a fresh
     * PopupWindow into mPopWindow, and every menu button goes to onClick.
     */
    private void ShowMenu(View view)
    {
        View contentView = LayoutInflater.from(this).inflate(R.layout.menu_layout, null);
        mPopWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setFocusable(true);
        contentView.setFocusable(true); // 这个很重要
        // The content view and the window both have to be focusable for the key listener below to
        // receive the back key.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (mPopWindow != null)
                    {
                        mPopWindow.dismiss();
                    }
                }

                // Returning false leaves the back key unconsumed, so it still reaches other
                // handlers after the popup is dismissed.
                return false;
            }
        });

        mPopWindow.setAnimationStyle(R.style.dialog_anim);
        contentView.findViewById(R.id.scan_btn).setOnClickListener(this);
        contentView.findViewById(R.id.share_btn).setOnClickListener(this);
        contentView.findViewById(R.id.rate_btn).setOnClickListener(this);
        contentView.findViewById(R.id.about_btn).setOnClickListener(this);
        contentView.findViewById(R.id.contact_btn).setOnClickListener(this);
        contentView.findViewById(R.id.history_btn).setOnClickListener(this);
        // If showing the popup throws, the stack trace is printed and the menu does not appear.
        try
        {
            mPopWindow.showAsDropDown(view,
                (int) (-110 * getResources().getDisplayMetrics().density),
                (int) (3 * getResources().getDisplayMetrics().density));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        HistoryManager historyManager = new HistoryManager(this);
        // Make sure the history isn't too long
        historyManager.trimHistory();
        // onResume runs after onCreate and again each time the screen returns, so a listed history
        // entry is rebuilt and shown each time. The -1 default makes a missing number fail the
        // check below.
        if (getIntent().hasExtra("ITEM_NUMBER"))
        {
            int index = getIntent().getIntExtra("ITEM_NUMBER", -1);
            if (index >= 0)
            {
                HistoryItem item = historyManager.buildHistoryItem(index);
                Message newAction = Message.obtain(mHandler, R.id.decode_succeeded, item.getResult());
                mHandler.sendMessage(newAction);
                Result result = item.getResult();

                // The new handler has to be stored in DataManager before setData, which takes its
                // buttons from there.
                ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, result);
                DataManager.getInstance().setHandler(resultHandler);

                Intent intent = makeResultIntent(result, resultHandler);

                // makeResultIntent does not set contents_text, so the shown text comes from the
                // history item's display and details.
                intent.putExtra("contents_text", item.getDisplayAndDetails());
                // This intent carries no barcode or data extra, so setData keeps the image already
                // shown.
                setData(intent);
            }
        }

    }

    /**
     * Builds the format, type, time and metadata extras that setData reads, for a history item
     * and for a new scan alike.
     */
    static Intent makeResultIntent(Result result, ResultHandler resultHandler)
    {
        DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        Intent intent = new Intent();
        intent.putExtra("format_text", result.getBarcodeFormat().toString());
        intent.putExtra("type_text", resultHandler.getType().toString());
        // getTimestamp is in epoch milliseconds, and it is formatted in the SHORT date and time
        // style of the default locale.
        intent.putExtra("time_text", formatter.format(new Date(result.getTimestamp())));
        Map<ResultMetadataType, Object> metadata = result.getResultMetadata();

        if (metadata != null)
        {
            StringBuilder metadataText = new StringBuilder(20);
            for (Map.Entry<ResultMetadataType, Object> entry : metadata.entrySet())
            {
                if (DISPLAYABLE_METADATA_TYPES.contains(entry.getKey()))
                {
                    metadataText.append(entry.getValue()).append('\n');
                }
            }
            // Each kept value ends in a newline, so the last one is cut: values A and B give A,
            // newline, B, newline, which is trimmed to A, newline, B. With no displayable entries,
            // meta_text is not set at all.
            if (metadataText.length() > 0)
            {
                metadataText.setLength(metadataText.length() - 1);
                intent.putExtra("meta_text", metadataText.toString());
            }
        }
        return intent;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }

    /**
     * Closes any open drawer. mDrawerLayout is set in onCreate, so this must come after it.
     */
    public void closemenu()
    {
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void onClick(View view)
    {

        // Only the scan, history and share cases use this intent; the flag marks the started
        // activity to be cleared when its task is reset.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        switch (view.getId())
        {
            // menu_btn opens the navigation drawer, not the ShowMenu popup.
            case R.id.menu_btn:
            {
                mDrawerLayout.openDrawer(Gravity.START);

                break;
            }
            // finish only marks this activity to close, so the scan screen can still be started
            // from it.
            case R.id.scan_btn:
            {

                finish();
                intent.setClassName(this, CaptureActivity.class.getName());
                startActivity(intent);

                break;
            }
            // The popup cases dismiss mPopWindow first; their buttons exist only inside the popup
            // content, so ShowMenu has set it by the time they are clicked.
            case R.id.history_btn:
            {

                mPopWindow.dismiss();
                intent.setClassName(this, HistoryActivity.class.getName());
                startActivityForResult(intent, 47820);

                break;
            }
            case R.id.share_btn:
            {
                mPopWindow.dismiss();
                intent.setClassName(this, ShareActivity.class.getName());
                startActivity(intent);
                break;
            }
            case R.id.rate_btn:
            {
                mPopWindow.dismiss();
                // Opens the store listing for this app's own package name.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                    + getPackageName())));
                break;
            }
            case R.id.about_btn:
            {
                mPopWindow.dismiss();
                ShowAboutDialog();
                break;
            }
            case R.id.contact_btn:
            {
                mPopWindow.dismiss();
                // ACTION_SENDTO with a mailto address hands off to a mail client. If no activity
                // can handle it, startActivity throws and the catch falls back to the store
                // listing.
                try
                {
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("mailto:feedback@mail.example"));
                    view.getContext().startActivity(i);
                }
                catch (Exception e)
                {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                        + getPackageName())));
                }
                break;
            }
            case R.id.share_btn_img:
            {
                // Shares whatever text mResultCode shows, which is the contents_text from the
                // latest setData.
                shareContent(mResultCode.getText().toString());

                break;
            }
            default:
            {
                break;
            }
        }

    }

    /**
     * 调用系统分享内容
     */
    private void shareContent(String value)
    {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain"); // 分享发送的数据类型
        intent.putExtra(Intent.EXTRA_TEXT, value); // 分享的内容

        intent.putExtra(Intent.EXTRA_SUBJECT, "Share"); // 分享的主题

        // createChooser shows the app picker on every share instead of going to a default target.
        startActivity(Intent.createChooser(intent, "Share")); // 目标应用选择对话框的标题

    }

    /**
     * Builds a cancelable about dialog that shows the version name and closes through close_btn, a
     * back press or a touch outside.
     */
    private void ShowAboutDialog()
    {
        final Dialog dialog = new Dialog(ResultActivity.this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.about_layout, null);
        TextView versionText = (TextView) view.findViewById(R.id.version);
        versionText.setText(String.format(getString(R.string.version), getAppVersionName()));
        view.findViewById(R.id.close_btn).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // The default display's width and height in pixels make the dialog window cover the whole
        // screen.
        window.setLayout(m.getDefaultDisplay().getWidth(), m.getDefaultDisplay().getHeight());

        window.setWindowAnimations(R.style.dialog_anim);
        dialog.show();
    }

    // 获取当前版本号
    public String getAppVersionName()
    {
        // 当前版本的版本号
        String versionName = "";
        try
        {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            // Flags 0 asks for basic info only. A missing package, or any other exception, is
            // logged under VersionInfo and leaves the empty result.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            // A null or empty versionName gives "". A failed lookup also returns "", because
            // versionName keeps its initial value.
            if (versionName == null || versionName.length() <= 0)
            {
                return "";
            }
        }
        catch (Exception e)
        {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

}
