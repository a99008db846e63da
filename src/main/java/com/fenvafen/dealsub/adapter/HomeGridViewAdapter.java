/*
 * Feeds a GridView of products: each row shows the name, the price, a badge picked by mSort, and
 * either the address or a distance picked by mType. Rows reuse inflated views through ViewHolder
 * and reset the image to the placeholder. They then load the first URL of the product's
 * ';'-separated image list through FinalBitmap and also through ListViewAsyncImageLoader, whose
 * callback sets the drawable on the grid view tagged with that URL. addList appends to the list
 * given to the constructor and refreshes the grid.
 */
package com.fenvafen.dealsub.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.entity.Product;
import com.fenvafen.dealsub.other.App;
import com.fenvafen.dealsub.widget.ListViewAsyncImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 首页商品网格适配器
 */
public class HomeGridViewAdapter extends BaseAdapter {

	private Context context; // 上下文
	private FinalBitmap fb = null;
	private App app = null;
	private ListViewAsyncImageLoader asyncImageLoader = null;
	private int mType = 0;
	private int mSort = 0;
	private List<Product> mlists = null; // 所有记录
	private GridView gv = null; // 按tag查找图片控件用

	/**
	 * Static: built from the first adapter's context and shared by every later instance.
	 */
	private static RequestQueue mQueue = null;// 各实例共用一个请求队列

	public HomeGridViewAdapter(Context context,
			List<Product> list, GridView gv, int type, int sort) {
		this.context = context;
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context);
		}
		mlists = new ArrayList<Product>();
		this.gv = gv;
		this.mType = type;
		this.mSort = sort;
		asyncImageLoader = new ListViewAsyncImageLoader();
		// The empty list created above is replaced, so the adapter holds the caller's own list,
		// and addList's additions show up in it too.
		mlists = list;
		app = (App) context.getApplicationContext();

		fb = FinalBitmap.create(context);
		// Placeholder that FinalBitmap shows while an image loads.
		fb.configLoadingImage(R.drawable.pro_photos_img);
	}

	/**
	 * Needs the list from the constructor to be non-null; notifyDataSetChanged makes the grid ask
	 * for its rows again.
	 */
	public void addList(final List<Product> listProduct) {
		mlists.addAll(listProduct);
		notifyDataSetChanged();
	}

	public int getCount() {
		return mlists == null ? 0 : mlists.size();
	}

	public Object getItem(int postion) {
		return mlists.get(postion);
	}

	public long getItemId(int postion) {
		return postion;
	}

	public View getView(final int postion, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A new row is inflated only when the grid has no view to recycle; its child views are
		// found once and kept in the tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.page_home_griditem, null);

			holder.img = (ImageView) convertView
					.findViewById(R.id.img_nearby_icon);
			holder.img_biaoqian = (ImageView) convertView
					.findViewById(R.id.img_biaoqian);

			holder.txt_nearby_proname = (TextView) convertView
					.findViewById(R.id.txt_nearby_proname);
			holder.txt_nearby_location = (TextView) convertView
					.findViewById(R.id.txt_nearby_location);
			holder.txt_nearby_money = (TextView) convertView
					.findViewById(R.id.txt_nearby_money);
			holder.txt_nearby_distance = (TextView) convertView
					.findViewById(R.id.txt_nearby_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// Reset first, so a recycled row never keeps the previous product's image while the new
		// one loads.
		holder.img.setImageResource(R.drawable.pro_photos_img);
		holder.txt_nearby_proname
				.setText(mlists.get(postion).getName().toString());

		// Any mType other than 0 or 1 leaves the recycled row's visibility and text unchanged.
		if (mType == 0) {
			// 显示位置信息
			holder.txt_nearby_location.setText(mlists.get(postion).getAddress());
			holder.txt_nearby_distance.setVisibility(View.GONE);
			holder.txt_nearby_location.setVisibility(View.VISIBLE);
		} else if (mType == 1) {
			// 显示距离
			holder.txt_nearby_distance.setVisibility(View.VISIBLE);
			holder.txt_nearby_location.setVisibility(View.GONE);

			double mDis = mlists.get(postion).getDistance();
			if (mDis < 0) {
				holder.txt_nearby_distance.setText("0Km");
			} else {
				// Distance is divided by 1000 for the Km label, so 1234.5 gives "<1.23Km"; a
				// negative distance shows "0Km".
				double mdou = mDis / 1000;

				DecimalFormat df = new DecimalFormat("#0.00");
				holder.txt_nearby_distance.setText("<"
						+ df.format(mdou).toString() + "Km");
			}
		}

		// An mSort outside 0 to 2 leaves the badge the recycled row already had.
		if (mSort == 0) {
			holder.img_biaoqian.setBackgroundResource(R.drawable.home_new_bg);
		} else if (mSort == 1) {
			holder.img_biaoqian.setBackgroundResource(R.drawable.home_hot_bg);
		} else if (mSort == 2) {
			holder.img_biaoqian
					.setBackgroundResource(R.drawable.home_tuijian_bg);
		}

		// Printed as a Double, so a price of 12 shows "￥ 12.0".
		holder.txt_nearby_money.setText("￥ "
				+ Double.valueOf(mlists.get(postion).getPrice()));

		// Only the first entry of the ';'-separated list is shown; a string with no ';' is used
		// whole.
		final String[] image = mlists.get(postion).getImage().toString()
				.split(";");
		fb.display(holder.img, image[0]);

		// 异步加载图片
		Drawable cachedImage = asyncImageLoader.loadDrawable(image[0], postion,
				new ListViewAsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// 根据tag查找ImageView对象
						ImageView imageViewByTag = (ImageView) gv
								.findViewWithTag(imageUrl);
						// Sets the drawable only if a view in the grid still carries this URL as
						// its tag and the load produced a drawable.
						if (imageViewByTag != null && imageDrawable != null)
							imageViewByTag.setImageDrawable(imageDrawable);
					}

				});
		// 设置缓存图片
		if (cachedImage != null)
			holder.img.setImageDrawable(cachedImage);

		return convertView;
	}

	/**
	 * Holds one row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	public final class ViewHolder {

		ImageView img, img_biaoqian;
		TextView txt_nearby_proname; // 产品标题
		TextView txt_nearby_location; // 显示位置信息
		TextView txt_nearby_money; // 价格
		TextView txt_nearby_distance; // 显示距离
		
	}
}
