/*
 * Reads the asset ashcity.json and turns its nested "CountryRegion" / "State" / "City" / "Region"
 * objects into three name-keyed maps of child-name lists. getCountryList does all the parsing and
 * fills proMap, cityMap and RegionMap as a side effect. The other lookups only read those maps, so
 * they find nothing until getCountryList has run at least once on the same instance. All keys are
 * plain names, so two parents with the same name share one entry, and the entry stored later
 * overwrites the earlier one.
 */
package com.galnovik.physician.assistants.activity;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAddressUtil {
	
	/**
	 * 国家地图（国家，省份）
	 */
	private HashMap<String,List<String>> proMap = new HashMap<String,List<String>>();
	/**
	 * 省份地图（省份，城市）
	 */
	private HashMap<String,List<String>> cityMap = new HashMap<String,List<String>>();
	/**
	 * 城市地图（城市，地区）
	 */
	private HashMap<String,List<String>> RegionMap = new HashMap<String,List<String>>();
	
	/**
	 * 地址编码表（城市,地址编码）
	 */
	private HashMap<String,String> codeMap = new HashMap<String,String>();

	/**
	 * The activity is used only to reach its assets in getData.
	 */
	private Activity activity;//用于读取assets资源

	public GetAddressUtil(Activity activity) {
		this.activity = activity;
	}

	// 获取json文件数据，失败时返回null
	public StringBuffer getData(){
		// getData reads the whole asset into memory through a one-million-char buffer; each read
		// appends only the len chars it actually filled. On any exception, including a missing
		// asset, it returns null.
		StringBuffer json = new StringBuffer();
		try {
			InputStreamReader isr = new InputStreamReader(activity
					.getResources().getAssets().open("ashcity.json"));
			BufferedReader br = new BufferedReader(isr);
			char[] tempchars = new char[1024 * 1024];
			int len;
			while ((len = br.read(tempchars)) != -1) {
				json.append(tempchars, 0, len);
			}
			return json;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取国家列表
	 */
	public List<String> getCountryList(){
		List<String> CountryList=new ArrayList<String>();
		
		// If getData returned null, this toString call throws NullPointerException out of
		// getCountryList, because the catch below handles only JSONException.
		String json=getData().toString();
		try {
			JSONObject result=new JSONObject(json);
			JSONObject Location=result.getJSONObject("Location");
			JSONArray data=Location.getJSONArray("CountryRegion");
			
			for(int i=0;i<data.length();i++){
				JSONObject CountryObj=data.getJSONObject(i);
				String Countryname=CountryObj.getString("-Name");
				CountryList.add(Countryname);//国家（自治区）列表
				
				//判断是否包含下级：State为数组或单个对象
				if(CountryObj.optJSONArray("State") != null)
				{
					JSONArray Provincesdata=CountryObj.getJSONArray("State");
					List<String> ProList=new ArrayList<String>();
					for(int j=0;j<Provincesdata.length();j++){
						JSONObject ProvincesObj=Provincesdata.getJSONObject(j);
						String provincename=ProvincesObj.getString("-Name");
						ProList.add(provincename);
						
						// The list is stored only on the last pass, so an empty "State" array
						// never adds an entry, and getprovinceList then returns null for that
						// country.
						if(j==Provincesdata.length()-1)
						{
							proMap.put(Countryname, ProList);//以Countryname为key，省份名字列表为value
						}
						
						if(ProvincesObj.optJSONArray("City") != null)
						{
							JSONArray Citydata=ProvincesObj.getJSONArray("City");
							List<String> CityList=new ArrayList<String>();
							for(int k=0;k<Citydata.length();k++){
								JSONObject CityObj=Citydata.getJSONObject(k);
								String Cityname=CityObj.getString("-Name");
								CityList.add(Cityname);
								
								if(k==Citydata.length()-1)
								{
									cityMap.put(provincename, CityList);//以省份名字为key，城市名字列表为value
								}
								
								// Region lists stop at this level; no deeper key is read.
								if(CityObj.optJSONArray("Region") != null)
								{
									JSONArray Regiondata=CityObj.getJSONArray("Region");
									List<String> RegionList=new ArrayList<String>();
									for(int l=0;l<Regiondata.length();l++){
										JSONObject RegionObj=Regiondata.getJSONObject(l);
										String Regionname=RegionObj.getString("-Name");
										RegionList.add(Regionname);
										
										if(l==Regiondata.length()-1)
										{
											RegionMap.put(Cityname, RegionList);//城市名字为key，地区名字列表为value
										}
									}
								}
							}
								
						}
					}
				}else if( CountryObj.optJSONObject("State") != null ){
						
					JSONObject ProvincesObj=CountryObj.getJSONObject("State");
					// getJSONArray throws when "City" is missing or is not an array. That ends the
					// whole parse at the catch, keeping only the countries and map entries added
					// so far.
					JSONArray Citydata=ProvincesObj.getJSONArray("City");
					List<String> CityList=new ArrayList<String>();
					for(int j=0;j<Citydata.length();j++){
						JSONObject CityObj=Citydata.getJSONObject(j);
						String Cityname=CityObj.getString("-Name");
						CityList.add(Cityname);
						
						if(j==Citydata.length()-1)
						{
							// For a country with a single State object, proMap stores that State's
							// city names directly under the country, skipping the State level.
							// Because of this, such cities never appear in cityMap.
							proMap.put(Countryname, CityList);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return CountryList;
	}
	
	/**
	 * 根据国家（直辖市）得到省份（直辖县区）列表
	 * @param country
	 * @return List<String>
	 */
	public List<String> getprovinceList(String country)
	{
		// Returns null for an unknown name, and callers treat null as "no further level".
		return proMap.get(country);
	}
	
	/**
	 * 根据省份获取市隶属列表
	 * @param province
	 * @return List<String>
	 */
	public List<String> getCityList(String province)
	{
		return cityMap.get(province);
	}
	
	/**
	 * 根据城市（直辖县）获取区列表
	 * @param City
	 * @return List<String>
	 */
	public List<String> getRegionList(String City)
	{
		return RegionMap.get(City);
	}

	/**
	 * 通过地址编码获取城市
	 * @param code
	 * @return String
	 */
	public String getCity(String code){
		// 读取全部的城市list
		getCountryList();

		String city=(String)keyString(codeMap, code);
		return city;
	}

	/**
	 * 通过城市名字获取省份
	 * @param city 城市名
	 * @return String 省份名
	 */
	public String getProvince(String city){

		// getProvince scans every province in HashMap order and returns the first one whose city
		// list holds the exact name. A city name listed under two provinces therefore resolves to
		// whichever the iteration meets first. It returns null when cityMap is still empty or has
		// no match.
		Iterator<String> it = cityMap.keySet().iterator();
		while(it.hasNext()){
			String province=it.next();
			List<String> cityList=cityMap.get(province);
			for(int i=0;i<cityList.size();i++){
				if(cityList.get(i).equals(city))
					return province;
			}
		}
		return null;
	}

	/**
	 * 通过城市名获取城市编码
	 * @param city
	 * @return String 编码
	 */
	public String getCode(String city){
		return codeMap.get(city);
	}

	/**
	 * 在HashMap中，通过Value取key
	 * @param hm
	 * @param o
	 * @return
	 */
	public static Object keyString(HashMap<String,String> hm, String o) {
		// keyString does a linear search by value, so it costs one pass over the map. If two keys
		// share the value, HashMap iteration order decides which key is returned, and a null value
		// in the map makes the equals call throw.
		Iterator<String> it = hm.keySet().iterator();
		Object t1;
		Object t2;
		while(it.hasNext()){
			t1 = it.next();
			t2 = hm.get(t1);
			if(t2.equals(o)){
				return t1;
			}
		}
		return null;
	}

}
