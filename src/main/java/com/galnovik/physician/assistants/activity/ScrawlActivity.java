/*
 * A doodle screen around the DrawView panel. Menu items change the panel's paint colour, stroke
 * width or mask filter. The save item writes the drawing through drawView.saveFile and returns the
 * file path as the "path" extra with RESULT_OK. The two mask filters are built once in onCreate
 * and reused on every selection.
 */
package com.galnovik.physician.assistants.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import com.galnovik.physician.assistants.R;
import com.example.drawpanel.DrawView;
import com.selrelio.util.L;

import java.lang.reflect.Field;

public class ScrawlActivity extends BaseActivity {
	/**
	 * Built in onCreate and shared across selections; choosing either one replaces the paint's
	 * filter, and no case here sets it back to null.
	 */
	EmbossMaskFilter embossMaskFilter;
	BlurMaskFilter blurMaskFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		setContentView(R.layout.activity_scrawl);
		setOverflowShowingAlways();
		// 设置画笔的滤镜效果
		float[] direction = new float[] { 1.5f, 1.5f, 1.5f };
		// EmbossMaskFilter takes the light direction (1.5, 1.5, 1.5), ambient light 0.6, specular
		// exponent 6 and blur radius 4.2.
		embossMaskFilter = new EmbossMaskFilter(direction, 0.6f, 6, 4.2f);
		// Blur radius of 8 pixels in NORMAL mode, which blurs both inside and outside the stroke
		// edge.
		blurMaskFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
	}

	/**
	 * 声明创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 从资源中创建菜单
		new MenuInflater(this).inflate(R.menu.scrawlmain, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 处理菜单事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 根据id 处理菜单事件
		DrawView drawView = (DrawView) findViewById(R.id.drawpanel);
		// The panel is looked up again on every selection, and each case changes its public paint
		// field directly.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.red:
			drawView.paint.setColor(Color.RED);
			break;
		case R.id.green:
			drawView.paint.setColor(Color.GREEN);
			break;
		case R.id.blue:
			drawView.paint.setColor(Color.BLUE);
			break;
		case R.id.width_1:
			// The three width items give strokes of 1, 4 and 8 pixels.
			drawView.paint.setStrokeWidth(1);
			break;
		case R.id.width_2:
			drawView.paint.setStrokeWidth(4);
			break;
		case R.id.width_3:
			drawView.paint.setStrokeWidth(8);
			break;
		case R.id.blur:
			drawView.paint.setMaskFilter(blurMaskFilter);
			break;
		case R.id.emboss:
			drawView.paint.setMaskFilter(embossMaskFilter);
			break;
		case R.id.save:
			Intent intent = new Intent();
			// The result is set before finish so the calling activity receives the path in
			// onActivityResult.
			String path = drawView.saveFile();
			intent.putExtra("path", path);
			L.d("返回涂鸦图片" + path);
			setResult(RESULT_OK, intent);
			finish();
			break;

		}
		// Returns true for every item, including ids not matched by any case.
		return true;
	}

	/**
	 * 使android系统总是显示“三个设置”按钮
	 */
	private void setOverflowShowingAlways() {
		try {
			// true if a permanent menu key is present, false otherwise.
			ViewConfiguration config = ViewConfiguration.get(this);
			// Reflection sets the private sHasPermanentMenuKey flag of this ViewConfiguration to
			// false so the action bar shows its overflow button; if the field cannot be found or
			// set, the exception is printed and the menu keeps its default behaviour.
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
