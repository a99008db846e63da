/*
 * Binds favourited products to a list view, each row showing name, price with a yuan sign, the
 * publish time cut at its last space, and the first image from a semicolon-separated path string.
 * Images come through a ListViewAsyncImageLoader: a drawable it returns at once is shown directly,
 * otherwise its callback later finds the row by its URL tag in the list view. The list is kept by
 * reference, so deleteItem and the handler remove entries from the caller's own list object before
 * refreshing.
 */
package com.fenvafen.dealsub.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.entity.Product;
import com.fenvafen.dealsub.other.App;
import com.fenvafen.dealsub.widget.ListViewAsyncImageLoader;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 我的收藏
 */
public class MyCollectAdapter extends BaseAdapter {
	private int positonitem;

	private Context context;
	private List<Product> mlists;
	private FinalBitmap fb = null;// 图片加载
	private App app = null;
	private ListViewAsyncImageLoader asyncImageLoader = null;
	ListView lv;

	public MyCollectAdapter(Context context, List<Product> list, ListView lv) {
		this.context = context;
		mlists = list;
		this.lv = lv;
		asyncImageLoader = new ListViewAsyncImageLoader();
		app = (App) context.getApplicationContext();
		fb = app.getFinalBitmap();
	}

	/**
	 * Swaps the list reference without calling notifyDataSetChanged, so the caller must trigger
	 * the refresh itself.
	 */
	public void setData(List<Product> list) {
		mlists = list;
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
	 * Removes by index from the shared list and redraws; the index must be within 0..getCount()-1.
	 */
	public void deleteItem(int postion) {
		mlists.remove(postion);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.page_collect_item, null);
			holder.img_collect_icon = (ImageView) convertView.findViewById(R.id.img_collect_icon);
			holder.txt_collect_name = (TextView) convertView.findViewById(R.id.txt_collect_name);
			holder.txt_collect_price = (TextView) convertView.findViewById(R.id.txt_collect_price);
			holder.txt_collect_time = (TextView) convertView.findViewById(R.id.txt_collect_time);
			holder.img_collect_delete = (ImageView) convertView.findViewById(R.id.img_collect_delete);
			holder.img_collect_star = (ImageView) convertView.findViewById(R.id.img_collect_star);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String imgpaths = mlists.get(postion).getImage().toString();
		holder.txt_collect_name.setText(mlists.get(postion).getName());
		holder.txt_collect_price.setText("￥ " + mlists.get(postion).getPrice());

		// 只保留最后一个空格之前的部分
		String str = mlists.get(postion).getPublishTime();
		// Example: a value "A B C" becomes "A B". The value must contain a space, because
		// lastIndexOf gives -1 otherwise and substring then throws.
		String timeStr = str.substring(0, str.lastIndexOf(" "));
		holder.txt_collect_time.setText(timeStr);
		String[] image = imgpaths.split(";");
		// The callback searches for this URL tag, so a row recycled for another product carries a
		// new tag and a late image for the old URL does not reach it unless another visible row
		// shows the same URL.
		holder.img_collect_icon.setTag(image[0]);
		// Setting the placeholder first keeps a recycled row from showing the previous product's
		// picture while the new one loads.
		holder.img_collect_icon.setImageResource(R.drawable.pro_photos_img);// 先显示默认图
		Drawable cachedImage2 = asyncImageLoader.loadDrawable(image[0], postion, new ListViewAsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) lv.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		// A non-null return is shown at once; on null the placeholder stays until the callback
		// delivers the drawable.
		if (cachedImage2 != null) {
			holder.img_collect_icon.setImageDrawable(cachedImage2);
		}
		return convertView;
	}
	/**
	 * Message code 1 shows a success toast, removes the entry at positonitem from the list and
	 * redraws; code 2 shows a failure toast; other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
				mlists.remove(mlists.get(positonitem));
				notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	public final class ViewHolder {
		ImageView img_collect_icon;
		TextView txt_collect_name;
		TextView txt_collect_price;
		TextView txt_collect_time;
		ImageView img_collect_delete;
		ImageView img_collect_star;
	}
}
