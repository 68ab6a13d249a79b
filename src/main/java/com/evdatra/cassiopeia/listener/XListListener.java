/*
 * Connects XListView's refresh and load-more callbacks to two optional handlers given in the
 * constructor; a null handler causes that event to be ignored.
 */
package com.evdatra.cassiopeia.listener;

import android.app.Activity;

import com.evdatra.cassiopeia.view.XListView;

public class XListListener implements XListView.IXListViewListener{
	
	Activity act;
	IRefresh refresh;
	ILoadMore loadMore;
	
	public interface IRefresh{
		public void onRefresh();
	}
	
	public interface ILoadMore{
		public void onLoadMore();
	}
	
	public XListListener(Activity act,IRefresh refresh,ILoadMore loadMore){
		this.act = act;
		this.refresh = refresh;
		this.loadMore = loadMore;
	}

	@Override
	public void onRefresh() {
		if(refresh != null){
			refresh.onRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if(loadMore != null){
			loadMore.onLoadMore();
		}
	}

}
