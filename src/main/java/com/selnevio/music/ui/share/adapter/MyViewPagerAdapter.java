/*
 * Splits a list of share targets into pages of eight, each page a grid backed by
 * MyGridViewAdapter, and sends a share intent when a grid cell is tapped. instantiateItem copies
 * its slice of the list and attaches a click listener. The listener closes the share UI and, for
 * the app type, records in preferences that a platform was chosen, then builds text with the store
 * link through shareApp and share. The page count comes from the caller, not from the list size.
 */
package com.selnevio.music.ui.share.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.selnevio.music.R;
import com.selnevio.music.ui.share.ShareInfo;
import com.selnevio.music.ui.share.ShareType;
import com.selnevio.music.ui.share.ShareUI;
import com.wcc.framework.util.PrefsUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {
	private List<ShareInfo> shareInfos;
	private Context context;
	private int pageSize = 8;
	private int pageCount;

	public MyViewPagerAdapter(Context context, List<ShareInfo> shareInfos, int pageCount) {
		super();
		this.context = context;
		this.shareInfos = shareInfos;
		this.pageCount = pageCount;
	}

	@Override
	public int getCount() {
		// A count of zero or less is raised to one, so an empty list still shows a single empty
		// page.
		return pageCount <= 0 ? 1 : pageCount;
	}

	@Override
	public boolean isViewFromObject(final View view, Object object) {
		// Each page object is the grid view itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 每个页面都是gridview
		GridView gridView = (GridView) View.inflate(context, R.layout.include_share_grid_view, null);
		// 以下都是根据位置分别设置每个gridview中的数据 分别做处理
		int startIndex = position * pageSize;
		// Page 2 covers indexes 16 up to 23. The loop also stops at the list end, so with 20 items
		// page 2 gets only indexes 16 to 19, and a page past the end stays empty.
		int endIndex = startIndex + pageSize;
		// Declared final because the click listener below reads it; tapped cell positions index
		// into this page slice, not into the full list.
		final List<ShareInfo> pageItems = new ArrayList<ShareInfo>();
		for (; startIndex < shareInfos.size() && startIndex < endIndex; startIndex++) {
			pageItems.add(shareInfos.get(startIndex));//将分享信息加入分享信息集合中 渲染gridview
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int itemPosition, long id) {
				ShareUI.dismiss();
				// Only app-type entries do anything beyond closing the share UI; every other type
				// falls through to the default branch.
				ShareInfo shareInfo = pageItems.get(itemPosition);
				switch (shareInfo.type) {
					case app:
						// 点击分享app
						PrefsUtils.putBoolean(context, "click_share_platform", true); // 保存用户最终点击了分享平台
						shareApp(shareInfo);
						break;
					default:
						break;
				}

			}

		});
		// 设置适配器
		gridView.setAdapter(new MyGridViewAdapter(context, pageItems));
		// 将gridview放到容器中
		container.addView(gridView);
		return gridView;
	}

	private void shareApp(ShareInfo shareInfo) {
		Resources resources = context.getResources();
		// Store listing link for this app's own package name.
		String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
		String content = null;
		// With no content, the app name is written back into the entry, so it later also serves as
		// the intent subject and chooser title; the link follows on a new line.
		if (TextUtils.isEmpty(shareInfo.content)) {
			//没传content
			shareInfo.content = resources.getString(R.string.app_name);
			content = shareInfo.content + "\n" + url;
		} else {
			//传了content
			content = String.format(resources.getString(R.string.share_content), shareInfo.content, url);
		}
		share(shareInfo, content);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// The cast relies on the object being the grid view that instantiateItem returned.
			container.removeView((GridView) object);  
            } catch(Exception e) {  
               e.printStackTrace();  
            }  
	}

	private void share(ShareInfo lastShareInfo, String content) {
		// 分享至选中的app
		String pkgName = lastShareInfo.resolveInfo.activityInfo.packageName;
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// App and url types send plain text. Any other type treats content as a file path and
		// sends it as a stream with a video MIME type.
		if (lastShareInfo.type.equals(ShareType.app) || lastShareInfo.type.equals(ShareType.url)) {
			sendIntent.setType("text/plain");
		} else {
			sendIntent.setType("video/*");
		}
		// The explicit component targets exactly the chosen activity, yet the intent is still
		// wrapped in a chooser below.
		sendIntent.setComponent(new ComponentName(pkgName, lastShareInfo.resolveInfo.activityInfo.name));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, lastShareInfo.content);
		if (lastShareInfo.type.equals(ShareType.app) || lastShareInfo.type.equals(ShareType.url)) {
			sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		} else {
			Uri uri = Uri.fromFile(new File(content));
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}

		// Starting an activity from a context that is not an activity requires this flag,
		// otherwise startActivity throws.
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(sendIntent, lastShareInfo.content));
	}

	private static String  getCurrentDateString() {
		SimpleDateFormat temp = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
		return temp.format(new Date(System.currentTimeMillis())); 
	}
}
