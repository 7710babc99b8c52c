/*
 * Backs a pull-to-refresh list with two fixed header rows followed by app entries fetched page by
 * page over HTTP. The constructor hooks refresh and load-more to httpApplistData, which sends
 * device details and paging values. AppListReqCallback parses the JSON reply, rebuilds the list
 * for page 1 or appends for later pages, then redraws the rows. mCurrPage and mAppDetailList are
 * shared between the listeners, the request and the callback. The list starts with two placeholder
 * entries, so fetched apps begin at adapter position 2.
 */
package com.jalrarel.adapter;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrarel.data.AppDetail;
import com.jalrarel.view.pulltorefresh.IPullToRefresh;
import com.jalrarel.view.pulltorefresh.PullToRefreshListView;
import com.ruanan.btnotification.R;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApplistAdapter extends BaseAdapter
{
	private static final String TAG = "ApplistAdapter";
	private static final String APPRESLIST_URL = "https://api.vendor.example/phone/reslist.json";
	private Context mContext;

	private List<AppDetail> mAppDetailList = new ArrayList<AppDetail>();
	private LayoutInflater mLayoutInflater;

	PullToRefreshListView mAppListView ;
	/**
	 * One-based page index; load-more advances it before the request and onFailure moves it back.
	 */
	private int mCurrPage = 1;
	private int mPageSize = 20 ;

	public ApplistAdapter ( Context context , PullToRefreshListView listview)
	{
		mContext = context;
		mAppListView = listview ;
		// Runs before the adapter is attached, so getCount already reports the two header rows.
		initDetailList() ;
		mLayoutInflater = LayoutInflater.from(context);
		
		mAppListView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting to page 1 makes onSuccess rebuild the list instead of appending to it.
				mCurrPage = 1 ;
				httpApplistData() ;
			}

			@Override
			public void onLoadMore() {
				mCurrPage ++ ;
				httpApplistData() ;
			}
		});
	}

	// The first two rows are header placeholders
	private void initDetailList() {
		
		mAppDetailList.clear() ;
		
		// Empty objects that only take positions 0 and 1; getView never reads their fields.
		mAppDetailList.add(new AppDetail());
		mAppDetailList.add(new AppDetail());
	}

	@Override
	public int getCount() {
		return mAppDetailList.size() ;
	}

	@Override
	public Object getItem(int position) {
		return mAppDetailList.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ListItemView();
			convertView = mLayoutInflater.inflate(R.layout.list_app_item, null);
			mViewHolder.image = convertView.findViewById(R.id.item_app_image);
			mViewHolder.tv = convertView.findViewById(R.id.item_appname);
			mViewHolder.bar = convertView.findViewById(R.id.pb_loadsize) ;
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ListItemView) convertView.getTag();
		}

		// Hidden first because a recycled row may still show the bar from a row that was
		// downloading.
		mViewHolder.bar.setVisibility(View.GONE);
		
		if (position == 0) {
			mViewHolder.image.setVisibility(View.GONE);
			mViewHolder.tv.setText(mContext.getResources().getString(R.string.accessibility_preference_title));
		} else if (position == 1) {
			mViewHolder.image.setVisibility(View.GONE);
			mViewHolder.tv.setText(mContext.getResources().getString(R.string.recommended_application));
		} else {
			AppDetail item = mAppDetailList.get(position);
			mViewHolder.tv.setText(item.getTitle());
			mViewHolder.image.setVisibility(View.VISIBLE);
			if (item.getCurrloadsize() > 0 && item.getCurrloadsize() < item.getSize()) {
				mViewHolder.bar.setVisibility(View.VISIBLE);
				mViewHolder.bar.setMax((int) item.getSize());
				mViewHolder.bar.setProgress((int) item.getCurrloadsize());
			} else if (item.getCurrloadsize() >= item.getSize()) {
				mViewHolder.bar.setVisibility(View.GONE);
			}

			Picasso.with(mContext).load(item.getIcon()).into(mViewHolder.image);
		}
		return convertView;
	}

	public static class ListItemView {
		ImageView image;
		TextView tv ;
		ProgressBar bar;
	}

	private void httpApplistData() {
		
		// Converts the page to an offset; for example, page 3 with 20 per page gives beginnum 40.
		int beginNum = (mCurrPage - 1 ) * mPageSize ;
		
		TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("imei", telephonyManager.getDeviceId());
		params.addBodyParameter("imsi", telephonyManager.getSubscriberId()); 
		params.addBodyParameter("channelid", "1");
		params.addBodyParameter("model", android.os.Build.MODEL);
		params.addBodyParameter("system", "android");
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("beginnum", String.valueOf(beginNum));
		params.addBodyParameter("pagesize", String.valueOf(mPageSize));
		
		HttpUtils httpUtils = new HttpUtils();
		try {
			// The send is asynchronous, so the list changes only later, in AppListReqCallback.
			httpUtils.send(HttpRequest.HttpMethod.GET, APPRESLIST_URL,params, new ApplistAdapter.AppListReqCallback()) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class AppListReqCallback extends  RequestCallBack<String>{

		@Override
		public void onFailure(HttpException exception, String strMsg) {
			Log.d(TAG, APPRESLIST_URL + "--->" + strMsg);
			// Rolling back lets the next load-more ask for the same page again; page 1 is never
			// lowered.
			if (mCurrPage > 1) mCurrPage --;
			mAppListView.stopRefresh(); 
			mAppListView.stopLoadMore(); 
		}

		@Override
		public void onSuccess(ResponseInfo<String> resinfo) {
			try {
				Log.i(TAG, APPRESLIST_URL + "--->" + resinfo.result);
				
				JSONObject jsonObj = new JSONObject(resinfo.result);
				int code = jsonObj.getInt("code") ;
				// Only code 1 is treated as success; any other code goes to onFailure with the raw
				// body as the message.
				if(1 == code){
					
					// For page 1 the list goes back to the two placeholders, and load-more is
					// turned on again in case an earlier short page turned it off.
					if (mCurrPage == 1) {
						initDetailList();
						mAppListView.stopRefresh();
						mAppListView.setPullLoadEnable(true); 
					}else {
						mAppListView.stopLoadMore(); 
					}
					
					String jsonResults = jsonObj.getString("results") ;
					Type listType = new TypeToken<ArrayList<AppDetail>>(){}.getType();
					Gson gson = new Gson();
					ArrayList<AppDetail> list = gson.fromJson(jsonResults, listType); 
					// A null result from Gson adds nothing, but the page still counts as loaded.
					if (list != null) mAppDetailList.addAll(list);
					
					notifyDataSetChanged();
					
					// A short page marks the end; for example, 13 items on page 2 disable
					// load-more.
					if( list== null || list.size() < mPageSize){
						mAppListView.setPullLoadEnable(false); 
					}
				} else {
					onFailure(null, resinfo.result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(null, e.getMessage());
			}
		}
	}
	
	/**
	 * Returns the live list with its two placeholders, so each index matches an adapter position.
	 */
	public List<AppDetail> getAppDetailList(){
		return mAppDetailList ;
	}

}
