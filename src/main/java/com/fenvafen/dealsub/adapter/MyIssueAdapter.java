/*
 * Binds the user's published products to a list view, each row showing name, price with a yuan
 * sign, publish time cut at its last space, and the first of its semicolon-separated images. Image
 * loading goes through a ListViewAsyncImageLoader, whose callback finds the row again by the URL
 * stored as the image view's tag. The list is kept by reference, so deleteItem changes the
 * caller's list too.
 */
package com.fenvafen.dealsub.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.entity.Product;
import com.fenvafen.dealsub.other.App;
import com.fenvafen.dealsub.widget.ListViewAsyncImageLoader;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 我发布的
 */
public class MyIssueAdapter extends BaseAdapter {
	private int positonitem;

	private Context context;
	private List<Product> mlists;
	private FinalBitmap fb = null;// 图片加载
	private App app = null;
	private ListViewAsyncImageLoader asyncImageLoader = null;
	ListView lv;

	public MyIssueAdapter(Context context, List<Product> list, ListView lv) {
		this.context = context;
		mlists = list;
		this.lv = lv;
		asyncImageLoader = new ListViewAsyncImageLoader();
		app = (App) context.getApplicationContext();
		fb = app.getFinalBitmap();
	}

	@Override
	public int getCount() {
		return mlists == null ? 0 : mlists.size();
	}

	@Override
	public Object getItem(int postion) {
		return mlists.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	/**
	 * Index must be within 0..getCount()-1; removal happens on the shared list, then the view
	 * redraws.
	 */
	public void deleteItem(int postion) {
		mlists.remove(postion);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.page_issue_item, null);
			holder.img_issue_icon = (ImageView) convertView.findViewById(R.id.img_issue_icon);
			holder.txt_issue_name = (TextView) convertView.findViewById(R.id.txt_issue_name);
			holder.txt_issue_price = (TextView) convertView.findViewById(R.id.txt_issue_price);
			holder.txt_issue_time = (TextView) convertView.findViewById(R.id.txt_issue_time);
			holder.img_issue_delete = (ImageView) convertView.findViewById(R.id.img_issue_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String imgpaths = mlists.get(postion).getImage().toString();
		holder.txt_issue_name.setText(mlists.get(postion).getName());
		holder.txt_issue_price.setText("￥ " + mlists.get(postion).getPrice());

		// 只保留最后一个空格之前的部分
		String str = mlists.get(postion).getPublishTime();
		// Example: "A B C" shows as "A B". A value without a space makes lastIndexOf return -1,
		// and substring then throws.
		String timeStr = str.substring(0, str.lastIndexOf(" "));
		holder.txt_issue_time.setText(timeStr);

		String[] image = imgpaths.split(";");
		// Tagging with the URL lets the callback locate this image view; once the row is recycled
		// for another product the tag changes and the old image is not applied to it.
		holder.img_issue_icon.setTag(image[0]);
		// The default picture is shown first so a recycled row does not keep the previous
		// product's image during loading.
		holder.img_issue_icon.setImageResource(R.drawable.pro_photos_img);// 先显示默认图
		Drawable cachedImage2 = asyncImageLoader.loadDrawable(image[0], postion, new ListViewAsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) lv.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		// A drawable returned at once is shown directly; otherwise the placeholder stays until the
		// callback runs.
		if (cachedImage2 != null) {
			holder.img_issue_icon.setImageDrawable(cachedImage2);
		}
		return convertView;
	}

	public final class ViewHolder {
		ImageView img_issue_icon;
		TextView txt_issue_name;
		TextView txt_issue_price;
		TextView txt_issue_time;
		ImageView img_issue_delete;
	}
}
