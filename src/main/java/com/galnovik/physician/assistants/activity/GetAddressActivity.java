/*
 * Lets the user pick a place by tapping down up to four levels of names supplied by
 * GetAddressUtil, then hands the picked names back to the caller. The flags isCountryChoose,
 * isStateChoose and isCityChoose record how deep the walk has gone, and they decide which branch
 * of the click listener runs. The nowCountry, nowState, nowCity and nowRegion fields hold the name
 * tapped at each level. ProvinceAdapter reads addressList directly, so the screen moves down a
 * level by swapping that list and calling notifyDataSetChanged.
 */
package com.galnovik.physician.assistants.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.physician.assistants.R;

import java.util.List;

/**
 * Walks down the address levels on one ListView. Each tap replaces addressList with the children
 * of the tapped name. The first level with no children ends the activity, returning the names
 * picked so far as extras, and leaves addressList as it was.
 */
public class GetAddressActivity extends Activity{
	
	/**
	 * Every ProvinceAdapter call reads this field afresh, so it must be non-null before the
	 * adapter is attached, and it must be replaced before notifyDataSetChanged is called.
	 */
	List<String> addressList=null;
	/**
	 * 省份被选中
	 */
	boolean isCountryChoose=false;
	/**
	 * 城市被选中
	 */
	boolean isStateChoose=false;
	/**
	 * 地区被选中
	 */
	boolean isCityChoose=false;
	/**
	 * 乡镇被选中
	 */
	boolean isRegionChoose=false;
	/**
	 * 结束选择
	 */
	boolean isChooseEnd=false;
	
	/**
	 * 现在选择的省份
	 */
	String nowCountry=null;
	/**
	 * 现在选择的城市
	 */
	String nowState=null;
	/**
	 * 现在选择的地区
	 */
	String nowCity=null;
	/**
	 * 现在选择的乡镇
	 */
	String nowRegion=null;
	
	String province=null;
	String city=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_info);
		setTitle("选择所在地");
		ActionBar actionBar=getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		// GetAddressUtil fills its lookup maps only inside getCountryList, so that call has to
		// come before any getprovinceList, getCityList or getRegionList lookup; before it, those
		// lookups find empty maps and return null.
		final GetAddressUtil location=new GetAddressUtil(this);
		addressList=location.getCountryList();
		
		ListView listview=(ListView)findViewById(R.id.selectgroup);
		final ProvinceAdapter adapter=new ProvinceAdapter();
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// 如果还没有选择省份，现在选择省份
				if (!isCountryChoose) {
					Log.d("选择", "省份");
					// arg2 is the tapped row position, and it indexes addressList directly because
					// getItem and getView map positions one to one.
					nowCountry = addressList.get(arg2);
					List<String> next = location
							.getprovinceList(nowCountry);

					// 如果省份没有下级
					if (next == null) {
						// 选择完成
						Log.d("选择", "没有省市");
						Intent intent = new Intent();
						intent.putExtra("nowCountry", nowCountry);
						// setResult must come before finish so the extras reach the caller's
						// onActivityResult.
						GetAddressActivity.this.setResult(RESULT_OK, intent);
						GetAddressActivity.this.finish();
					} else {
						addressList = next;
						adapter.notifyDataSetChanged();
						// 标记一下，已经选择了省份
						isCountryChoose = true;
						isChooseEnd = false;
					}
				}
				// 已经选择了省份，但是还没有选择城市
				else if (!isStateChoose && !isChooseEnd) {

					Log.d("选择", "城市");
					nowState = addressList.get(arg2);
					List<String> next = location.getCityList(nowState);

					// 如果城市没有下级
					if (next == null) {
						Log.d("选择", "没有城市");
						// 选择完成
						Intent intent = new Intent();
						intent.putExtra("nowCountry", nowCountry);
						intent.putExtra("nowState", nowState);
						GetAddressActivity.this.setResult(RESULT_OK, intent);
						GetAddressActivity.this.finish();
					} else {
						addressList = next;
						adapter.notifyDataSetChanged();
						// 标记一下，已经选择了城市
						isStateChoose = true;
					}
				}
				// 已经选择了城市，但是还没有选择地区
				else if (!isCityChoose && !isChooseEnd) {

					Log.d("选择", "地区");
					nowCity = addressList.get(arg2);
					// At this third level the lookup goes to the region map, which is keyed by
					// city name.
					List<String> next = location.getRegionList(nowCity);
					// 如果地区没有下级
					if (next == null) {
						Log.d("选择", "没有地区");
						// 选择完成
						Intent intent = new Intent();
						intent.putExtra("nowCountry", nowCountry);
						intent.putExtra("nowState", nowState);
						intent.putExtra("nowCity", nowCity);
						GetAddressActivity.this.setResult(RESULT_OK, intent);
						GetAddressActivity.this.finish();
					} else {
						addressList = next;
						adapter.notifyDataSetChanged();
						// 标记一下，已经选择了地区
						isCityChoose = true;
					}
				}
				// 已经选择了地区，但是还没有选择乡镇
				else {
					Log.d("选择地点", "完成");
					nowRegion = addressList.get(arg2);
					// 选择完成
					Intent intent = new Intent();
					intent.putExtra("nowCountry", nowCountry);
					intent.putExtra("nowState", nowState);
					intent.putExtra("nowCity", nowCity);
					intent.putExtra("nowRegion", nowRegion);
					GetAddressActivity.this.setResult(RESULT_OK, intent);
					GetAddressActivity.this.finish();
				}
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The activity finishes without calling setResult, so the caller receives
			// RESULT_CANCELED and no intent data.
			finish();
			break;
		}
		return false;
	}
	
	
	class ProvinceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// When a row is first inflated, it stores itself as its tag; recycled rows then fetch
			// that same view back and only have their text rewritten.
			if (convertView == null) {
				View v=getLayoutInflater().inflate(
							R.layout.activity_address_item, null);
				convertView=v;
				convertView.setTag(v);
			}
			
			View v=(View)convertView.getTag();
			TextView city_name=(TextView)v.findViewById(R.id.item_address_city);
			city_name.setText(addressList.get(position));
			return convertView;
		}
		
	}
}
