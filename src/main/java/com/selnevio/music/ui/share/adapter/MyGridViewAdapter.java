/*
 * Renders a list of share targets as grid cells, each showing the target's icon and label loaded
 * from its ResolveInfo through the package manager. getView inflates a cell only when no recycled
 * view is passed in. The inner holder caches the two child views in the cell's tag, so recycled
 * cells skip the view lookups. The list is held by reference, and setShareInfos only swaps that
 * reference without asking the grid to redraw.
 */
package com.selnevio.music.ui.share.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevio.music.R;
import com.selnevio.music.ui.share.ShareInfo;

import java.util.List;

/**
 * 加载每个分享条目
 */
public class MyGridViewAdapter extends BaseAdapter { 
	private List<ShareInfo> shareInfos;
	private Context context;

	public MyGridViewAdapter(Context context, List<ShareInfo> shareInfos) {
		this.context = context;
		this.shareInfos = shareInfos;
	}

	@Override
	public int getCount() {
		return shareInfos.size();
	}

	public void setShareInfos(List<ShareInfo> shareInfos) {
		this.shareInfos = shareInfos;
	}

	@Override
	public Object getItem(int position) {
		return getShareInfo(position);
	}

	public ShareInfo getShareInfo(int position) {
		return shareInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names the same entry only while the list stays
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// 初始化控件并存储控件的变量 ，方便重用convertView
			convertView = View.inflate(context, R.layout.share_item_new, null);
			holder = new ViewHolder(convertView);
		} else {
			// Reuse depends on the holder constructor having stored itself as the view's tag.
			holder = (ViewHolder) convertView.getTag();
		}
		// Icon and label are resolved again on every bind rather than cached, so each scroll goes
		// back to the package manager.
		final PackageManager pm = context.getPackageManager();
		ResolveInfo ri = shareInfos.get(position).resolveInfo;
		// 设置分享图标
		holder.icon.setImageDrawable(ri.loadIcon(pm));
		// 设置分享title
		holder.title.setText(ri.loadLabel(pm).toString());

		return convertView;
	}

	class ViewHolder {
		TextView title;
		ImageView icon;

		public ViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.item_title );
			icon = (ImageView) view.findViewById(R.id.item_icon);
			// Tagging the view with its holder is what lets getView recover the holder when this
			// cell is recycled.
			view.setTag(this);
		}
	}
}
