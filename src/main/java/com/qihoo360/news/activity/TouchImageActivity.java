/*
 * Full-screen image viewer that pages through the image URLs passed in the intent and can save the
 * current image to storage. initImagePager reads the "imgUrls" and "imgIndex" extras and wires an
 * ImagePagerAdapter. It keeps mCurrentImgIndex and the "n/total" label in step with the selected
 * page, and the save button reads mCurrentImgIndex to pick which URL to fetch and save.
 */
package com.qihoo360.news.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.adpter.ImagePagerAdapter;
import com.qihoo360.news.imageUtils.ImageToSdcard;
import com.qihoo360.news.utils.ToastHelper;
import com.qihoo360.news.widget.image.TouchImagePager;
import com.qihoo360.news.widget.image.TouchImageView;
import com.qihoo360.news.widget.image.ViewPager;

import java.util.ArrayList;

public class TouchImageActivity extends BaseActivity {

    private TouchImagePager mViewPager; // 图片显示
    private ArrayList<String> mImgUrls;
    /**
     * Index into mImgUrls of the page on screen; it starts from the "imgIndex" extra, defaults to
     * 0, and is updated on each page selection.
     */
    private int mCurrentImgIndex = 0;
    private TextView mTvImgCount; // 显示图片位置
    private ImageView mImgSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touchimagepager);
        initImagePager();
    }

    private void initImagePager() {

        mViewPager = (TouchImagePager) findViewById(R.id.vPager);
        Intent intent = getIntent();
        if (intent != null) {
            mImgUrls = (ArrayList<String>) intent
                    .getSerializableExtra("imgUrls");
            mCurrentImgIndex = intent.getIntExtra("imgIndex", 0);
        }
        mViewPager.setAdapter(new ImagePagerAdapter(this, mImgUrls, null));
        mViewPager.setPageMargin(8);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The label is one-based: position 2 of 10 URLs shows "3/10".
                mTvImgCount.setText((position + 1) + "/" + mImgUrls.size());
                mCurrentImgIndex = position;
                // Refits the image view that the pager reports to the screen after a page change,
                // so a zoomed image is shown whole again.
                TouchImageView touchImage = mViewPager.getLastImageView();
                if (touchImage != null) {
                    touchImage.fitImageWithScreen();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });

        // Looked up before setCurrentItem below, because the page listener registered above writes
        // to this view.
        mTvImgCount = (TextView) findViewById(R.id.tv_img_count);
        mViewPager.setCurrentItem(mCurrentImgIndex);
        mImgSave = (ImageView) findViewById(R.id.iv_img_save);
        mImgSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewPager.getCurrentItem();
                // Nothing is saved when no URL list was passed or the entry at the current index
                // is null.
                if (mImgUrls != null&&mImgUrls.get(mCurrentImgIndex)!=null) {
                    String url = mImgUrls.get(mCurrentImgIndex);
                    Bitmap bm = ImageToSdcard.getBitmap(url, 0);
                    int strResId;
                    // The toast text is chosen from the boolean saveBitmapToSD returns, reporting
                    // success or failure of the write.
                    if (ImageToSdcard.saveBitmapToSD(url, bm)) {
                        strResId = R.string.img2sd_ok;
                    } else {
                        strResId = R.string.img2sd_err;
                    }
                    ToastHelper.getInstance(getApplicationContext()).toast(strResId);
                }
            }
        });
    }

}
