/*
 * Message center with two pages in a ViewPager: chat conversations read from the local database
 * through MyDataOperate, and product messages fetched from the server. The radio buttons and the
 * pager are kept in step. Selecting a page clicks its radio button, and checking a radio button
 * moves the pager, recolors both tabs and reloads that tab's data. The clear button opens a
 * confirmation dialog. Confirming posts a clear request, deletes the local chat list and shows a
 * waiting dialog that the request's callbacks close.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvafen.dealsub.R;
import com.fenvafen.dealsub.adapter.MessageListAdapter;
import com.fenvafen.dealsub.adapter.MsgCenterAdapter;
import com.fenvafen.dealsub.db.MyDataOperate;
import com.fenvafen.dealsub.dialog.DialogTools;
import com.fenvafen.dealsub.entity.MessageEntity;
import com.fenvafen.dealsub.entity.MsgListEntity;
import com.fenvafen.dealsub.other.PreferenceUtils;
import com.fenvafen.dealsub.preferences.UserDataInfo;
import com.fenvafen.dealsub.utils.ToastView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenterActivity extends Activity
{
	/**
	 * Kept so that anonymous listeners and callbacks can pass the activity as a Context.
	 */
	private MsgCenterActivity mContext = null;
	/** 返回按钮 */
	private Button btn_message_back = null;
	/** 清空按钮 */
	private Button btn_message_clear = null;
	/** 消息适配器 */
	private MsgCenterAdapter mAdapter = null;
	/** 聊天Tab */
	private TextView txt_chat = null;
	/** 消息Tab */
	private TextView txt_msg = null;
	/** RadioGroup */
	private RadioGroup rdogroup_msg = null;
	/**
	 * The two tabs of rdogroup_msg; checking either one runs MyOnCheckedChangeListener.
	 */
	private RadioButton rdobtn_chat = null;
	private RadioButton rdobtn_msg = null;
	/** ViewPager */
	private ViewPager vPager_msg = null;
	/** ChatList */
	private ListView lv_msg_chat = null;
	/**
	 * Product message list on the second page, filled by initData.
	 */
	private ListView lv_msg_pro = null;
	/**
	 * Pages inflated once in initLayout; views gives their order to the pager: index 0 is chat,
	 * index 1 is product messages.
	 */
	private View view1, view2;
	private List<View> views;
	/** 数据 */
	private MyDataOperate mOpt = null;
	/** 适配器 */
	private MessageListAdapter mMsgListAdapter = null;
	/** 聊天消息列表 */
	private List<MsgListEntity> mMsgList = null;
	/** 产品消息列表 */
	private List<MessageEntity> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_message);
		mContext = this;
		initLayout();
	}

	private void initLayout()
	{
		// Created before the radio buttons are clicked below, because checking the chat tab calls
		// getChatUserData, which queries mOpt.
		mOpt = new MyDataOperate(mContext);
		rdogroup_msg = (RadioGroup) this.findViewById(R.id.rdogroup_msg);
		rdobtn_chat = (RadioButton) this.findViewById(R.id.rdobtn_chat);
		rdobtn_msg = (RadioButton) this.findViewById(R.id.rdobtn_msg);
		vPager_msg = (ViewPager) this.findViewById(R.id.vPager_msg);
		btn_message_back = (Button) this.findViewById(R.id.btn_message_back);
		btn_message_clear = (Button) this.findViewById(R.id.btn_message_clear);

		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.page_msg_chat, null);
		lv_msg_chat = (ListView) view1.findViewById(R.id.lv_msg_chat);
		view2 = inflater.inflate(R.layout.page_msg_pro, null);
		lv_msg_pro = (ListView) view2.findViewById(R.id.lv_msg_pro);
		views.add(view1);
		views.add(view2);
		vPager_msg.setAdapter(new MyPagerAdapter());

		// 默认选中
		vPager_msg.setCurrentItem(0);
		// Both listeners are registered before performClick, so the click reaches onCheckedChanged
		// and loads the chat list on entry.
		vPager_msg.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		rdogroup_msg.setOnCheckedChangeListener(MyOnCheckedChangeListener);
		rdobtn_chat.setTextColor(Color.WHITE);
		rdobtn_chat.performClick();

		lv_msg_chat.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The same msg_jid is passed as both the user id and the user name.
				startChatedActivity(mMsgList.get(position).getMsg_jid(), mMsgList.get(position).getMsg_jid());
			}
		});

		/** 返回按钮 */
		btn_message_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				MsgCenterActivity.this.finish();
			}
		});

		/** 清空按钮 */
		btn_message_clear.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showDialog();
			}
		});
	}

	/**
	 * Serves the two pre-inflated views: instantiateItem adds the view for a position to the pager
	 * and returns it, destroyItem removes it, and isViewFromObject matches by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(View v, int position)
		{
			((ViewPager) v).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(View v, int position, Object object)
		{
			((ViewPager) v).removeView(views.get(position));
		}
	}

	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// A swipe clicks the matching radio button; its listener sets the same page again and
			// reloads that tab's data, so each page change refetches.
			switch (position)
			{
			case 0:
				rdobtn_chat.performClick();
				break;
			case 1:
				rdobtn_msg.performClick();
				break;
			}
		}
	}

	private RadioGroup.OnCheckedChangeListener MyOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Each check recolors both buttons, with the checked one highlighted and the other
			// grey. The chat tab rereads the local database and the product tab posts a server
			// request.
			switch (checkedId)
			{
			case R.id.rdobtn_chat:
				vPager_msg.setCurrentItem(0);
				rdobtn_chat.setBackgroundColor(Color.parseColor("#09aaf5"));
				rdobtn_msg.setBackgroundColor(Color.parseColor("#ededed"));
				rdobtn_chat.setTextColor(Color.parseColor("#ffffff"));
				rdobtn_msg.setTextColor(Color.parseColor("#000000"));
				getChatUserData();
				break;
			case R.id.rdobtn_msg:
				vPager_msg.setCurrentItem(1);
				rdobtn_msg.setBackgroundColor(Color.parseColor("#09aaf5"));
				rdobtn_chat.setBackgroundColor(Color.parseColor("#ededed"));
				rdobtn_chat.setTextColor(Color.parseColor("#000000"));
				rdobtn_msg.setTextColor(Color.parseColor("#ffffff"));
				initData();
				break;
			}
		}
	};

	/**
	 * 获取聊天数据
	 */
	private void getChatUserData()
	{
		// The list is replaced by the query result. An empty result only shows a toast, and the
		// adapter is still rebuilt so the list appears empty.
		mMsgList = new ArrayList<MsgListEntity>();
		mMsgList = mOpt.queryMsgList();
		if (mMsgList == null || mMsgList.size() == 0)
		{
			ToastView.showShort(mContext, "暂时没有聊天消息");
		}
		mMsgListAdapter = new MessageListAdapter(mContext, mMsgList);
		lv_msg_chat.setAdapter(mMsgListAdapter);
	}

	// 跳转聊天界面
	private void startChatedActivity(String userJid, String userName)
	{
		Intent chatIntent = new Intent(mContext, ChatedActivity.class);
		// The jid is used as the Intent's data Uri and repeated under several extras. nameuser is
		// a preference stored under the current username, defaulting to "".
		Uri userNameUri = Uri.parse(userJid);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatedActivity.class.getName() + ".username", userName);
		String nameStr = PreferenceUtils.getPrefString(mContext, UserDataInfo.getInstance().getUsername(), "");
		chatIntent.putExtra("FRIENDID", userJid);
		chatIntent.putExtra("user", userJid);
		chatIntent.putExtra("nameuser", nameStr);
		chatIntent.putExtra("USERID", userName);
		startActivity(chatIntent);
	}

	/** 清空消息提示 */
	public void showDialog()
	{
		// The dialog is shown first, and then its window's content is replaced by the dialog_exit
		// layout, whose title and button texts are set here.
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_exit);
		TextView txt_title = (TextView) window.findViewById(R.id.txt_title);
		Button btn_exit = (Button) window.findViewById(R.id.btn_exit);
		Button btn_noexit = (Button) window.findViewById(R.id.btn_noexit);
		txt_title.setText("确定清空所有消息内容？");
		btn_exit.setText("确定");
		btn_noexit.setText("取消");
		btn_exit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The server request is asynchronous, so the local rows and the chat list are
				// cleared right away without waiting for its result. Clearing mMsgList in place
				// empties the list that the chat adapter holds. The waiting dialog shown next is
				// closed by clearMessage's callbacks.
				clearMessage();
				mOpt.deleteMstList();
				mMsgList.clear();
				mMsgListAdapter.notifyDataSetChanged();
				DialogTools.showWaittingDialog(mContext, 4);
				dlg.dismiss();
			}
		});

		btn_noexit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
	}

	/**
	 * 清空消息
	 */
	private void clearMessage()
	{
		AjaxParams params = new AjaxParams();
		// The request carries only the current user's id.
		params.put("userid", UserDataInfo.getInstance().getUserData().getId() + "");
		FinalHttp fh = new FinalHttp();
		fh.post(getResources().getString(R.string.url_root) + getResources().getString(R.string.url_cleanmsg), params, new AjaxCallBack<Object>()
		{
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				DialogTools.closeWaittingDialog();
			}

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				System.out.println("消息清空===" + t);
				try
				{
					JSONObject json = new JSONObject((String) t);
					// Status 0 reports failure. Status 1 empties the product message adapter if
					// one has been loaded. Any other status reports bad parameters. Each of these
					// paths closes the waiting dialog; a JSON parse error only prints its stack
					// trace.
					if (json.getInt("status") == 0)
					{
						DialogTools.closeWaittingDialog();
						ToastView.showShort(mContext, "清空失败，请重试");
					}
					else
					{
						if (json.getInt("status") == 1)
						{
							DialogTools.closeWaittingDialog();
							if (mAdapter != null)
							{
								mAdapter.clearList();
								mAdapter.notifyDataSetChanged();
							}
							ToastView.showShort(mContext, "消息列表已清空");
						}
						else
						{
							DialogTools.closeWaittingDialog();
							ToastView.showShort(mContext, "参数有误");
						}
						DialogTools.closeWaittingDialog();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取产品消息
	 */
	public void initData()
	{
		// mList is reset here and replaced only when the server returns a non-empty list.
		mList = new ArrayList<MessageEntity>();
		AjaxParams params = new AjaxParams();
		params.put("userid", UserDataInfo.getInstance().getUserData().getId() + "");
		FinalHttp fh = new FinalHttp();
		fh.post(getResources().getString(R.string.url_root) + getResources().getString(R.string.url_messages), params, new AjaxCallBack<Object>()
		{
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				DialogTools.closeWaittingDialog();
			}

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				System.out.println("消息===" + t);
				try
				{
					JSONObject json = new JSONObject((String) t);
					Gson gson = new Gson();
					// When "size" is 0 or below, "list" is never parsed. Otherwise Gson turns
					// "list" into MessageEntity objects, and a null or empty result gets its own
					// toast.
					if (json.getInt("size") <= 0)
					{
						DialogTools.closeWaittingDialog();
						ToastView.showShort(mContext, "暂时没有产品消息");
					}
					else
					{
						List<MessageEntity> list = gson.fromJson(json.getString("list"), new TypeToken<List<MessageEntity>>()
						{
						}.getType());
						if (list == null || list.size() == 0)
						{
							DialogTools.closeWaittingDialog();
							ToastView.showShort(mContext, "暂时没有消息");
						}
						else
						{
							mList = list;
							// Each successful load binds a new adapter, replacing any earlier one.
							mAdapter = new MsgCenterAdapter(mContext, mList);
							lv_msg_pro.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
							DialogTools.closeWaittingDialog();
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onResume()
	{ // 统计时长
		super.onResume();
		// Paired with onPause so the analytics agent can measure how long the page was shown.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
