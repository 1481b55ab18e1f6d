/*
 * Builds a ViewPager whose pages are ImageViews created on demand from the photoUrl extra and
 * loaded through the shared ImageLoader, with a caption taken from the content extra. A
 * page-change listener keeps the "n/total" counter in step with swiping. The counter is also set
 * directly for the starting page, so it is right even if no selection event fires for that page.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏看图：左右滑动翻看 photoUrl 里的图片，从第 index 张开始，点击图片关闭
 */
public class ShowImageActivity extends Activity {
	private String[] photoUrl;
	private TextView number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		// photoUrl must be non-null; getCount and both counter updates read its length directly.
		photoUrl = getIntent().getStringArrayExtra("photoUrl");
		number = (TextView) findViewById(R.id.show_image_number);
		TextView content = (TextView) findViewById(R.id.show_image_content);
		content.setText(getIntent().getStringExtra("content"));
		ViewPager pager = (ViewPager) findViewById(R.id.show_image_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photoUrl.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ShowImageActivity.this);
				// Each instantiated page gets a new ImageView; pages that leave the pager's kept
				// range are removed in destroyItem and rebuilt when needed again.
				ImageLoader.getInstance().displayImage(photoUrl[position], image);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						// Replaces the default exit animation with zoomout, the counterpart of the
						// zoomin that GridImageAdapter plays when opening this screen.
						overridePendingTransition(0, R.anim.zoomout);
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based and the counter is 1-based: position 2 of 5 URLs shows
				// 3/5.
				number.setText((position + 1) + "/" + photoUrl.length);
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		// ViewPager clamps an out-of-range index to the nearest existing page.
		pager.setCurrentItem(index);
		number.setText((index + 1) + "/" + photoUrl.length);
	}
}
