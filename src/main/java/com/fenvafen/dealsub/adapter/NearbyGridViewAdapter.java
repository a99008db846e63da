/*
 * Binds nearby products to a grid view, each cell showing name, price, first image and, depending
 * on the type passed in, either the address (0) or the distance in kilometres (1). Images load
 * through a FinalBitmap instance created for each adapter, with the default product picture as its
 * loading image. The list passed in is kept by reference, so addList appends to the caller's list
 * as well. The Volley request queue is static, built once from the first context given and shared
 * by every instance.
 */
package com.fenvafen.dealsub.adapter;

import android.content.Context;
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
 * 附近宝贝,表格布局
 */
public class NearbyGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<Product> mlists;
	private FinalBitmap fb = null;// 图片加载
	private App app = null;
	private ListViewAsyncImageLoader asyncImageLoader = null;
	GridView gv;
	private static RequestQueue mQueue = null;// 各实例共用一个请求队列
	private int mtype = 0;// 0 显示地址，1 显示距离

	public NearbyGridViewAdapter(Context context, List<Product> list, GridView gv, int type) {
		this.context = context;
		mlists = new ArrayList<Product>();
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context);
		}
		this.gv = gv;
		mtype = type;
		asyncImageLoader = new ListViewAsyncImageLoader();
		// This replaces the empty list made above, so the adapter works directly on the caller's
		// list and a null list leaves getCount at zero.
		mlists = list;
		app = (App) context.getApplicationContext();
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.pro_photos_img);

	}

	/**
	 * Appends to the shared list and redraws; the grid grows without resetting its scroll
	 * position.
	 */
	public void addList(List<Product> list) {
		mlists.addAll(list);
		notifyDataSetChanged();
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

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.page_nearby_griditem, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img_nearby_icon);
			holder.txt_nearby_proname = (TextView) convertView.findViewById(R.id.txt_nearby_proname);
			holder.txt_nearby_location = (TextView) convertView.findViewById(R.id.txt_nearby_location);
			holder.txt_nearby_money = (TextView) convertView.findViewById(R.id.txt_nearby_money);
			holder.txt_nearby_distance = (TextView) convertView.findViewById(R.id.txt_nearby_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.img.setImageResource(R.drawable.pro_photos_img);
		holder.txt_nearby_proname.setText(mlists.get(postion).getName().toString());
		// Type values other than 0 and 1 run neither branch, so both text views keep whatever text
		// and visibility the layout or the recycled cell already had.
		if (mtype == 0) {
			holder.txt_nearby_location.setText(mlists.get(postion).getAddress());
			holder.txt_nearby_distance.setVisibility(View.GONE);
			holder.txt_nearby_location.setVisibility(View.VISIBLE);
		} else if (mtype == 1) {
			holder.txt_nearby_distance.setVisibility(View.VISIBLE);
			holder.txt_nearby_location.setVisibility(View.GONE);
			double mDis = mlists.get(postion).getDistance();
			// Negative distances are shown as "0Km" instead of a formatted value.
			if (mDis < 0) {
				holder.txt_nearby_distance.setText("0Km");
			} else {
				// Distance is divided by 1000 and formatted to two decimals: 1234 gives "<1.23Km",
				// and 500 gives "<0.50Km".
				double mdou = mDis / 1000;
				DecimalFormat df = new DecimalFormat("#0.00");
				holder.txt_nearby_distance.setText("<" + df.format(mdou) + "Km");

			}
		}
		holder.txt_nearby_money.setText("￥ " + Double.valueOf(mlists.get(postion).getPrice()));
		// Only the first semicolon-separated path is displayed; FinalBitmap shows its loading
		// image in the cell until the picture arrives.
		String[] image = mlists.get(postion).getImage().toString().split(";");
		fb.display(holder.img, image[0]);
		return convertView;
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView txt_nearby_proname;
		public TextView txt_nearby_location;
		public TextView txt_nearby_money;
		TextView txt_nearby_distance;
	}
}
