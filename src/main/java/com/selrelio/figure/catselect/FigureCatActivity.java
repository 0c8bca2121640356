/*
 * Shows a two-tab category picker fed by the category list in the launching intent, and returns
 * the picked category to the caller. onCreate splits that list into two row lists, one per tab,
 * each row a string map. setnowgenus then highlights one tab and puts a fresh FigureCatListAdapter
 * over that tab's lists. The adapter reads getnowgenus when a row is tapped and sets the OK result
 * itself, while the home button and back key here return a cancelled result. The row maps are
 * shared with the adapter, so subscription changes it writes into them survive switching tabs.
 */
package com.selrelio.figure.catselect;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.activity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrelio.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**分类选择
 */
public class FigureCatActivity extends BaseActivity {

	private LinearLayout genuslayout_a;
	private LinearLayout genuslayout_b;
	private TextView genustext_a;
	private TextView genustext_b;
	/**
	 * 0 shows the genus-1 list and any other value the genus-2 list; the adapter reads it back
	 * when a row is picked.
	 */
	private int now_genus = 0;
	
	private ArrayList<FigureCatListItem> catData;
	private ListView cat_list;
	FigureCatListAdapter mCatlist_adapter;
	/**
	 * Row maps for tab 0: item_tag "1" marks a group header holding only a title, and "0" marks a
	 * selectable category with id, picture and subscription flag.
	 */
	private List<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> splitList = new ArrayList<Map<String,String>>();
	
	private List<Map<String, String>> joblist = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> jobsplitList = new ArrayList<Map<String,String>>();
	
	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_figure_cat);
		this.setTitle("选择分类");
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		cat_list = (ListView) findViewById(R.id.Paihangbang_toplist);
		genuslayout_a = (LinearLayout) findViewById(R.id.figure_genus_btn_a);
		genuslayout_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setnowgenus(0);
			}
		});
		genuslayout_b = (LinearLayout) findViewById(R.id.figure_genus_btn_b);
		genuslayout_b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setnowgenus(1);
			}
		});
		genustext_a = (TextView) findViewById(R.id.figure_genus_text_a);
		genustext_b = (TextView) findViewById(R.id.figure_genus_text_b);
		
		// The caller must supply this extra, since the loop below reads its size directly.
		catData = (ArrayList<FigureCatListItem>) getIntent().getSerializableExtra("listobj");
		// Falls back to tab 0 when the caller names no tab.
		now_genus = getIntent().getIntExtra("nowgenus", 0);
		
		mylist.clear();
		splitList.clear();
		joblist.clear();
		jobsplitList.clear();
		
		for (int i = 0; i < catData.size(); i++) {
			int cat_genus = catData.get(i).cat_genus;
			int cat_group = catData.get(i).cat_group;
			String cat_name = catData.get(i).cat_name;
			String cat_pic = catData.get(i).cat_pic;
			String cat_id = catData.get(i).id;
			int cat_sub = catData.get(i).cat_sub;
			
			// Genus 1 rows go to tab 0 and genus 2 rows to tab 1; rows of any other genus are not
			// shown.
			if (cat_genus==1){
				// Id 80 stays an ordinary selectable row even when its group is 0.
				if (cat_group==0 && !cat_id.equals("80")) {// 第 0 组作为分组标题
					Map<String, String> mp = new HashMap<String, String>();
					mp.put("item_title", cat_name);
					mp.put("item_tag", "1");
					mylist.add(mp);
					splitList.add(mp);
				} else {
					Map<String, String> mp = new HashMap<String, String>();
					mp.put("item_id", cat_id);
					mp.put("item_title", cat_name);
					mp.put("item_pic", cat_pic);
					L.e("图片地址" + cat_pic);
					mp.put("cat_sub", cat_sub + "");
					mp.put("item_tag", "0");
					mylist.add(mp);
					splitList.add(mp);
				}
			}
			else if (cat_genus==2)
			{
				// Tab 1 has no headers: every genus-2 row is selectable whatever its group.
				Map<String, String> mp = new HashMap<String, String>();
				mp.put("item_id", cat_id);
				mp.put("item_title", cat_name);
				mp.put("item_pic", cat_pic);
				mp.put("cat_sub", cat_sub+ "");
				mp.put("item_tag", "0");
				joblist.add(mp);
				jobsplitList.add(mp);
			}
		}
		
		// Must run after the lists are filled, because it builds the adapter over them.
		setnowgenus(now_genus);
	}
	
	public int getnowgenus(){
		return now_genus;
	}
	
	public void setnowgenus(int now){
		// The flag is set before the adapter is built, so rows tapped afterwards report this tab.
		now_genus = now;
		if (now_genus==0)
		{
			genuslayout_b.setBackgroundColor(getResources().getColor(R.color.trans));
			genuslayout_a.setBackgroundColor(getResources().getColor(R.color.figure_cat_back));
			genustext_a.setTextColor(getResources().getColor(R.color.wxcolor));
			genustext_b.setTextColor(getResources().getColor(R.color.figuretxt));
			mCatlist_adapter = new FigureCatListAdapter(this, mylist, splitList);
			cat_list.setAdapter(mCatlist_adapter);
		}
		else
		{
			genuslayout_b.setBackgroundColor(getResources().getColor(R.color.figure_cat_back));
			genuslayout_a.setBackgroundColor(getResources().getColor(R.color.trans));
			genustext_a.setTextColor(getResources().getColor(R.color.figuretxt));
			genustext_b.setTextColor(getResources().getColor(R.color.wxcolor));
			mCatlist_adapter = new FigureCatListAdapter(this, joblist, jobsplitList);
			cat_list.setAdapter(mCatlist_adapter);
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the memory cache of the shared ImageLoader instance, which also drops bitmaps
		// cached for other screens.
		ImageLoader.getInstance().clearMemoryCache();
		L.d("进程销毁");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow cancels like the back key; the method returns false in every case.
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Finishes directly with a cancelled result instead of calling super.
		setResult(RESULT_CANCELED);
		finish();
	}
	
}
