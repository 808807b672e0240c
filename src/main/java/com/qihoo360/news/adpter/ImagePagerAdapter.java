/*
 * Supplies the pages of an image gallery pager: one page per entry in urls, plus one trailing page
 * of related items when the related list is non-empty. Image pages are recycled through a pool.
 * destroyItem clears a page and pools it, and instantiateItem reuses or inflates a page, tags it
 * and starts an asynchronous load through ImageLoad. A tap on an image tagged "NO" loads it again,
 * while any other tap goes to the registered item-click listener. The related page is inflated
 * once and cached in recView, and setRelated refills it and stops the spinner started when the
 * user asks for related items.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.AtlasActivity;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Related;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.image.TouchImagePager;
import com.qihoo360.news.widget.image.TouchImageView;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<String> urls;
    private ArrayList<Related> related;
    private View recView;
    /**
     * Pool of image pages taken out of the pager, waiting for reuse; both destroyItem and
     * instantiateItem lock on this list before touching it.
     */
    private ArrayList<View> imgViews = new ArrayList<View>();
    private TouchImagePager.OnItemClickListener mOnItemClickListener;
    private ImageLoad imageLoad = ImageLoad.getInstence();
    private View atlas_related_view;
    private View related_progress_bar;
    /**
     * True while the related-page spinner is rotating, so repeated taps do not start a second
     * animation; setRelated resets it.
     */
    boolean isAnimation = false;
    private RotateAnimation rotateAnimation;

    /**
     * Keeps the page position given at bind time, because a pooled view is bound again to a new
     * position with a new listener.
     */
    class MyOnClickLisener implements TouchImageView.OnSingleClickListener {
        private int position;
        public MyOnClickLisener(int position) {
            this.position = position;
        }

        @Override
        public void onSingleClick(View v) {
            Object ids = v.getTag();
            ImageView image = (ImageView) v;
            // An image tagged "NO" is loaded again: the tag goes back to the URL, as in
            // instantiateItem, and the current image is cleared before the request.
            if ("NO".equals(ids)) {
                String url = urls.get(position);
                image.setTag(url);
                image.setImageResource(0);
                ViewGroup prent = (ViewGroup) image.getParent();
                View loadingbar = null;
                if (prent != null) {
                    // Takes the parent's first child as the loading bar and shows it again for the
                    // retry.
                    loadingbar = prent.getChildAt(0);
                    loadingbar.setVisibility(View.VISIBLE);
                }
                ImageCallback imageCallback = new ImageCallback((ImageView) v,
                        loadingbar);
                imageCallback.setFailImageRes(R.drawable.reload_new);
                imageLoad.loadBitmap(activity, url, imageCallback, 0, true);
            } else {
                // Other taps are forwarded with a null parent, the captured position and the
                // view's id.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, v, position,
                            v.getId());
                }
            }
        }
    }

	/**
	 * The lists are kept by reference, so getCount and the related page read whatever the caller's
	 * lists hold at the time.
	 */
	public ImagePagerAdapter(Activity context, ArrayList<String> urls,
			ArrayList<Related> related) {
		this.urls = urls;
		this.activity = context;
		this.related = related;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// The related page sits at index urls.size() and is cached in recView, so only image pages
		// go to the pool, with the bitmap dropped and the loading bar shown so a reused page
		// starts blank.
		if (position != urls.size()) {
			synchronized (imgViews) {
				imgViews.add(view);
				TouchImageView pictureView = (TouchImageView) view
						.findViewById(R.id.touch_imageview);
				pictureView.setImageBitmap(null);
				view.findViewById(R.id.loadbar).setVisibility(View.VISIBLE);
			}
		}
	}

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The extra last page, counted by getCount only when related is non-empty, has index
        // urls.size().
        if (position == urls.size()) {
            View view = initRelated();
            container.addView(view, 0);
            return view;
        }
        View view = null;
        synchronized (imgViews) {
            String url = urls.get(position);
            // A pooled page is reused first, and a new layout is inflated only when the pool is
            // empty.
            if (imgViews.size() > 0) {
                view = imgViews.remove(0);
            }
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                view = inflater.inflate(R.layout.touchimage, null);
            }
            // The page's tag holds its position and the picture's tag holds the URL being loaded.
            view.setTag(position);
            TouchImageView pictureView = (TouchImageView) view
                    .findViewById(R.id.touch_imageview);
            pictureView.setOnSingleClickListener(new MyOnClickLisener(position));
            pictureView.setTag(url);
            View loadingBar = view.findViewById(R.id.loadbar);
            ImageCallback imageCallback = new ImageCallback(pictureView,
                    loadingBar);
            // The callback gets the page's loading bar and the reload drawable to use when loading
            // fails.
            imageCallback.setFailImageRes(R.drawable.reload_new);
            imageLoad.loadBitmap(activity, url, imageCallback, 0, true);
            container.addView(view, 0);
        }
        return view;
    }

    /**
     * Inflates the related page on the first call only, then on every call attaches its listeners
     * again and fills the slots from related; it returns the page even when related is null or
     * empty.
     */
    private View initRelated() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (recView == null) {
            recView = inflater.inflate(R.layout.atlas_rec_view, null);
        }

        recView.findViewById(R.id.left_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
        recView.findViewById(R.id.home_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Home sets result code 5 before finishing, while the left button finishes
                        // without setting a result.
                        activity.setResult(5);
                        activity.finish();
                    }
                });

        if (related_progress_bar == null) {
            related_progress_bar = recView
                    .findViewById(R.id.related_progress_bar);
        }
        // The guard attaches this listener only once. A tap asks an AtlasActivity host for related
        // items for its current page number and starts an endless one-second rotation of the
        // progress bar, which setRelated cancels.
        if(atlas_related_view == null){
        	atlas_related_view = recView.findViewById(R.id.atlas_related_textview);
        	atlas_related_view.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			if (activity instanceof AtlasActivity) {
        				((AtlasActivity) activity).getRelated(((AtlasActivity) activity).getPageNumber());
        				if (isAnimation == false) {
        					rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        					rotateAnimation.setRepeatCount(-1); // 设置动画重复次数
        					rotateAnimation.setRepeatMode(Animation.RESTART); // 设置动画重复模式
        					rotateAnimation.setInterpolator(new LinearInterpolator()); // 设置插值器
        					rotateAnimation.setDuration(1000);
        					related_progress_bar.startAnimation(rotateAnimation);
        					isAnimation = true;
        				}
        			}
        		}
        	});
        }
        // Groups 1 to 6 are hidden below according to the item count, and slot 0 has no group, so
        // it always stays visible.
        View atlas_rec_view1 = recView
                .findViewById(R.id.atlas_rec_view1);
        View atlas_rec_view2 = recView
                .findViewById(R.id.atlas_rec_view2);
        View atlas_rec_view3 = recView
                .findViewById(R.id.atlas_rec_view3);
        View atlas_rec_view4 = recView
                .findViewById(R.id.atlas_rec_view4);
        View atlas_rec_view5 = recView
                .findViewById(R.id.atlas_rec_view5);
        View atlas_rec_view6 = recView
                .findViewById(R.id.atlas_rec_view6);

        recView.findViewById(R.id.atlas_rec_click0).setOnClickListener(
                new RecOnClickLisener(0));
        recView.findViewById(R.id.atlas_rec_click1).setOnClickListener(
                new RecOnClickLisener(1));
        recView.findViewById(R.id.atlas_rec_click2).setOnClickListener(
                new RecOnClickLisener(2));
        recView.findViewById(R.id.atlas_rec_click3).setOnClickListener(
                new RecOnClickLisener(3));
        recView.findViewById(R.id.atlas_rec_click4).setOnClickListener(
                new RecOnClickLisener(4));
        recView.findViewById(R.id.atlas_rec_click5).setOnClickListener(
                new RecOnClickLisener(5));
        recView.findViewById(R.id.atlas_rec_click6).setOnClickListener(
                new RecOnClickLisener(6));

        ImageView atlas_rec_img0 = (ImageView) recView
                .findViewById(R.id.atlas_rec_img0);
        ImageView atlas_rec_img1 = (ImageView) recView
                .findViewById(R.id.atlas_rec_img1);
        ImageView atlas_rec_img2 = (ImageView) recView
                .findViewById(R.id.atlas_rec_img2);
        ImageView atlas_rec_img3 = (ImageView) recView
                .findViewById(R.id.atlas_rec_img3);
        ImageView atlas_rec_img4 = (ImageView) recView
                .findViewById(R.id.atlas_rec_img4);
        ImageView atlas_rec_img5 = (ImageView) recView
                .findViewById(R.id.atlas_rec_img5);
        ImageView atlas_rec_img6 = (ImageView) recView
                .findViewById(R.id.atlas_rec_img6);

        TextView atlas_rec_txt0 = (TextView) recView
                .findViewById(R.id.atlas_rec_txt0);
        TextView atlas_rec_txt1 = (TextView) recView
                .findViewById(R.id.atlas_rec_txt1);
        TextView atlas_rec_txt2 = (TextView) recView
                .findViewById(R.id.atlas_rec_txt2);
        TextView atlas_rec_txt3 = (TextView) recView
                .findViewById(R.id.atlas_rec_txt3);
        TextView atlas_rec_txt4 = (TextView) recView
                .findViewById(R.id.atlas_rec_txt4);
        TextView atlas_rec_txt5 = (TextView) recView
                .findViewById(R.id.atlas_rec_txt5);
        TextView atlas_rec_txt6 = (TextView) recView
                .findViewById(R.id.atlas_rec_txt6);
        // With no related items, no slot is filled and no group is hidden.
        if (related == null || related.size() <= 0)
            return recView;
        int count = related.size();
        // There are seven slots (0 to 6), so any items beyond seven are ignored.
        if (count > 7) {
            count = 7;
        }
        // The cases fall through, so each fills its own slots and then every lower slot. With 5
        // items, case 5 fills slot 3, then slots 2 and 1, then slot 0, and item 4 is never shown.
        // With 2 items only slot 0 is filled.
        switch (count) {
            case 7:
                setImage(atlas_rec_img6, 6, RecType.ALLVIEW);
                setImage(atlas_rec_img5, 5, RecType.ALLVIEW);
                setImage(atlas_rec_img4, 4, RecType.ALLVIEW);
                setText(atlas_rec_txt6, 6);
                setText(atlas_rec_txt5, 5);
                setText(atlas_rec_txt4, 4);
            case 4:
            case 5:
            case 6:
                setImage(atlas_rec_img3, 3, RecType.SMALLVIEW);
                setText(atlas_rec_txt3, 3);
            case 3:
                setImage(atlas_rec_img2, 2, RecType.ALLVIEW);
                setImage(atlas_rec_img1, 1, RecType.TWOTHIRDVIEW);
                setText(atlas_rec_txt2, 2);
                setText(atlas_rec_txt1, 1);
            case 1:
            case 2:
                setImage(atlas_rec_img0, 0, RecType.TWOTHIRDVIEW);
                setText(atlas_rec_txt0, 0);
                break;
        }
        // Again by fall-through: 1 or 2 items hide groups 1 to 6, 3 items hide 3 to 6, 4 to 6
        // items hide 4 to 6, and 7 items hide none.
        switch (count) {
            case 1:
            case 2:
                atlas_rec_view1.setVisibility(View.GONE);
                atlas_rec_view2.setVisibility(View.GONE);
            case 3:
                atlas_rec_view3.setVisibility(View.GONE);
                atlas_rec_view6.setVisibility(View.GONE);
                atlas_rec_view5.setVisibility(View.GONE);
                atlas_rec_view4.setVisibility(View.GONE);
                break;
            case 4:
            case 5:
            case 6:
                atlas_rec_view6.setVisibility(View.GONE);
                atlas_rec_view5.setVisibility(View.GONE);
                atlas_rec_view4.setVisibility(View.GONE);
                break;
        }
        return recView;
    }

    /**
     * Slot width as a multiple of a third of the screen width: ALLVIEW keeps one third,
     * TWOTHIRDVIEW doubles it and SMALLVIEW triples it to the full width.
     */
    private final static class RecType {
        private final static int ALLVIEW = 0;
        private final static int TWOTHIRDVIEW = 1;
        private final static int SMALLVIEW = 2;
    }

    /**
     * Opens another AtlasActivity for the related item in a slot, copying its fields into a News
     * whose m code BaseUtil.getMCode derives from the URL, with request code 4. A tap on a slot
     * beyond the list size does nothing.
     */
    class RecOnClickLisener implements View.OnClickListener {
        private int position;

        public RecOnClickLisener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (related != null && related.size() > position) {
                Related rec = related.get(position);
                String u = rec.getUrl();
                String m = BaseUtil.getMCode(u);
                String t = rec.getTitle();
                String nid = rec.getNid();
                String muti_img = rec.getMuti_img();
                News news = new News();
                news.setM(m);
                news.setU(u);
                news.setT(t);
                news.setNid(nid);
                news.setN_t(rec.getN_t());
                news.setMuti_img(muti_img);
                Intent intent = new Intent(activity, AtlasActivity.class);
                intent.putExtra("news", news);
                intent.putExtra("from", "imgxiangguan");
                activity.startActivityForResult(intent, 4);
            }

        }

    }

    /**
     * Leaves the text unchanged when index is beyond the list.
     */
    private void setText(TextView tv, int index) {
        if (related != null && related.size() > index) {
            Related rec = related.get(index);
            String t = rec.getTitle();
            tv.setText(t);
        }
    }

    /**
     * Builds a sized image URL for a slot and loads it. The slot width comes from RecType, and the
     * height comes from the atlas_rec_height dimension. Nothing happens when the item is missing
     * or has no image URL.
     */
    private void setImage(ImageView img, int index, int type) {
        if (related != null && related.size() > index) {
            Related rec = related.get(index);
            String imgUrl = getUrlFromRelated(rec);
            if (!TextUtils.isEmpty(imgUrl)) {
                int width = SharePreferenceUtil.getScreenWidth(activity) / 3;
                switch (type) {
                    case RecType.TWOTHIRDVIEW:
                        width = width * 2;
                        break;
                    case RecType.SMALLVIEW:
                        width = width * 3;
                        break;
                }
                int height = activity.getResources().getDimensionPixelSize(
                        R.dimen.atlas_rec_height);
                int w = getImageWidth(imgUrl);
                // The size only shrinks, keeping the slot's aspect ratio. With a 1080 px screen,
                // TWOTHIRDVIEW gives 720, and with a height of 200 the ratio is 3.6. If the URL
                // reports 600, the size becomes 600 by 166. A reported width of -1 or a larger
                // width keeps 720 by 200.
                if (w > 0 && w < width && height > 0) {
                    float bi0w = width;
                    float bi0h = height;
                    float bi = bi0w / bi0h;
                    width = w;
                    height = (int) (width / bi);
                }
                // The size goes into the path as "/dmfd/W_H_70/" after the first ".com/".
                String rep = ".com/dmfd/" + width + "_" + height + "_70/";
                imgUrl = imgUrl.replaceFirst(".com/", rep);
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The placeholder shows, centered, until the load completes.
                img.setImageResource(R.drawable.default_zhanwei);
                img.setTag(imgUrl);
                ImageCallback imageCallback = new ImageCallback(img);
                imageLoad.loadBitmap(activity, imgUrl, imageCallback, 0, true);
            }
        }
    }

    /**
     * Reads the width from a "?size=WxH" suffix: the text after the last '=' is split on 'x' and
     * its first part is parsed. For example "?size=640x480" gives 640. The result is -1 when there
     * is no size parameter, nothing follows '=', fewer than two parts result, or parsing throws.
     */
    private int getImageWidth(String imgUrl) {
        if (imgUrl != null) {
            int length = imgUrl.length();
            if (imgUrl.contains("?size=")) {
                try {
                    int i = imgUrl.lastIndexOf("=") + 1;
                    if (i < length) {
                        String s = imgUrl.substring(i);
                        imgUrl.substring(0, i);
                        if (s.contains("x")) {
                            String[] split = s.split("x");
                            if (split != null && split.length >= 2) {
                                i = Integer.valueOf(split[0]);
                                return i;
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Adds one page for the related list only when urls is non-null and related is non-empty. For
     * example, 5 URLs and 3 related items give 6, and null urls give 0.
     */
    @Override
    public int getCount() {
            int count = urls == null ? 0 : urls.size();
            return urls == null || related == null||related.size()<=0 ? count: count + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void registerOnItemClickListener(
            TouchImagePager.OnItemClickListener onItemClickLisener) {
        mOnItemClickListener = onItemClickLisener;
    }

    /**
     * When image_url holds several URLs joined by '|', only the text before the first '|' is kept,
     * so "a|b" gives "a". A null rec gives null.
     */
    private String getUrlFromRelated(Related rec) {
        String image_url = null;
        if (rec != null) {
            image_url = rec.getImage_url();
            if (!TextUtils.isEmpty(image_url) && image_url.contains("|")) {
                int i = image_url.indexOf("|");
                image_url = image_url.substring(0, i);
            }
        }
        return image_url;
    }

    /**
     * Replaces the list, refills the cached related page, stops the spinner and clears isAnimation
     * so that the next tap can start the spinner again.
     */
    public void setRelated(ArrayList<Related> related) {
        this.related = related;
        initRelated();
        if (rotateAnimation != null) {
        	rotateAnimation.cancel();
        	isAnimation = false;
        }
    }
}
