/*
 * Lets the user pick images grouped by folder, then returns the chosen paths to the caller as the
 * SELIMAGES string list. An ImageLoadTask builds the ImageGroup list in the background and fills a
 * grid; tapping a group opens ImageListActivity with that folder's images, the current selection,
 * ACTION and the limit. The selection comes back through onActivityResult, replacing SELECTIMAGE,
 * and either finishes at once when SEND is true or updates the send button label. The send button
 * finishes with RESULT_OK only when at least one image is chosen.
 */
package com.selnono.yisheng.ui.imagechoice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.choiceimg.ImageGroupAdapter;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.TaskUtils;
import com.selnono.yisheng.widget.imagechoice.LoadingLayout;

import java.util.ArrayList;

public class ImageViewActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private LoadingLayout mLoadingLayout = null;
    private GridView mGroupImagesGv = null;
    private ImageGroupAdapter mGroupAdapter = null;
    private ImageLoadTask mLoadTask = null;
    /**
     * Paths chosen so far; replaced wholesale by whatever ImageListActivity returns rather than
     * merged.
     */
    private ArrayList<String> SELECTIMAGE = new ArrayList<String>();
    Button btnSendImage;
    int ACTIONTYPE = 0;//0 发文件图片 1 选择图片
    /**
     * Maximum number of images, read from the PHOTONUM extra; here it is shown in the button label
     * and forwarded to ImageListActivity under NUMPHOTO.
     */
    int numPhoto = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagechoice_imageview);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ACTIONTYPE = bundle.getInt("ACTION", 0);
            numPhoto = bundle.getInt("PHOTONUM", 9);
        }
        initView();
        loadImages();
    }

    private void initView() {
        btnSendImage = (Button) findViewById(R.id.btn_image_send);
        mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        mGroupImagesGv = (GridView) findViewById(R.id.images_gv);
        btnSendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping with no selection does nothing, so this button never returns an empty OK
                // result.
                if (SELECTIMAGE != null && SELECTIMAGE.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("SELIMAGES", SELECTIMAGE);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        InitSendText();
    }

    private void loadImages() {
        mLoadingLayout.showLoading(true);
        // Without external storage the loading view shows a message and no task starts.
        if (!CommonUtils.isExitsSdcard()) {
            mLoadingLayout.showEmpty(getString(R.string.donot_has_sdcard));
        } else if (mLoadTask == null
                || mLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
            mLoadTask = new ImageLoadTask(this, new OnTaskResultListener() {

                @Override
                public void onResult(boolean suc, String msg, Object obj) {
                    mLoadingLayout.showLoading(false);
                    // Anything other than a successful, non-null ArrayList result is shown as a
                    // load failure.
                    if (suc && obj != null && obj instanceof ArrayList) {
                        setImageAdapter((ArrayList<ImageGroup>) obj);
                    } else {
                        mLoadingLayout.showFailed(getString(R.string.loaded_fail));
                    }
                }
            });
            TaskUtils.execute(mLoadTask);
        }
    }

    private void setImageAdapter(ArrayList<ImageGroup> imageGrps) {
        // An empty result shows the empty message, yet the adapter is still installed with the
        // empty list.
        if (imageGrps == null || imageGrps.size() == 0) {
            mLoadingLayout.showEmpty(getString(R.string.no_images));
        }
        mGroupAdapter = new ImageGroupAdapter(this, imageGrps, mGroupImagesGv);
        mGroupImagesGv.setAdapter(mGroupAdapter);
        mGroupImagesGv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        final ImageGroup item = mGroupAdapter.getItem(position);
        if (item != null) {
            final ArrayList<String> childList = item.getImages();
            Intent mIntent = new Intent(this, ImageListActivity.class);
            mIntent.putExtra("extra_title", item.getDirName());
            mIntent.putStringArrayListExtra("extra_images",
                    childList);
            // The current selection is passed along and comes back, possibly changed, in
            // onActivityResult.
            mIntent.putStringArrayListExtra("SELIMAGES",
                    SELECTIMAGE);
            mIntent.putExtra("ACTION", ACTIONTYPE);
            mIntent.putExtra("NUMPHOTO", numPhoto);
            // Request code 130 is matched in onActivityResult.
            startActivityForResult(mIntent,
                    130);
        }
    }

    void InitSendText() {
        // With a selection the label shows count over limit, e.g. 3 chosen of 9 gives "发送 (3/9)"
        // for action 0, and the text turns white; with none it shows no count and turns gray.
        if (SELECTIMAGE.size() > 0) {
            if (ACTIONTYPE == 0)
                btnSendImage.setText("发送 (" + SELECTIMAGE.size() + "/" + numPhoto + ")");
            else if (ACTIONTYPE == 1)
                btnSendImage.setText("确定 (" + SELECTIMAGE.size() + "/" + numPhoto + ")");
            btnSendImage.setTextColor(Color.WHITE);
        } else {
            if (ACTIONTYPE == 0)
                btnSendImage.setText("发送 ");
            else if (ACTIONTYPE == 1)
                btnSendImage.setText("确定");
            btnSendImage.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                // A result counts only with RESULT_OK, request 130 and non-null data; a cancelled
                // list screen keeps the previous selection.
                if (requestCode == 130 && data != null) {
                    SELECTIMAGE = data
                            .getStringArrayListExtra("SELIMAGES");
                    // SEND true means the list screen asked to finish; this activity then forwards
                    // the selection to its own caller with RESULT_OK.
                    boolean isSend = data.getBooleanExtra("SEND", false);
                    if (isSend) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("SELIMAGES", SELECTIMAGE);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        InitSendText();
                    }
                }
                break;
        }
    }


}
