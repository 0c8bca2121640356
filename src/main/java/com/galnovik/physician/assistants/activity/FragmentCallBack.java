/*
 * Lets a fragment reach its host without knowing the host's class. Through it, a fragment can
 * start the host's data task, pass a FigureDataListItem under an id, and get a ContentObserver and
 * the host's NeweActivity, XXApp and NeweService.
 */
package com.galnovik.physician.assistants.activity;

import android.database.ContentObserver;

import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.service.NeweService;
import com.selrelio.figure.figurelist.FigureDataListItem;

public interface FragmentCallBack {
	public void Do_DataTask();
	public void setFigureItem(String id, FigureDataListItem item);
	public ContentObserver getRosterObserver();
	public NeweActivity getNeweActivity();
	public XXApp getKXApp();
	public NeweService getService();
}
