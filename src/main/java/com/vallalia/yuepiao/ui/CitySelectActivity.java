/*
 * City picker that shows CityData.getCityList() with a section heading that follows scrolling, and
 * filters it as the user types. Each text change cancels any unfinished SearchListTask and starts
 * a new one. On completion the task replaces filterList and inSearchMode and installs a fresh
 * CityAdapter. A tap reads its position from whichever of filterList or contactList inSearchMode
 * selects. It then returns the chosen city's display text, trimmed to the part in brackets, as
 * "result" with RESULT_OK. The heading TextView is hidden while a search is shown and visible
 * again once the box is cleared.
 */
package com.vallalia.yuepiao.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.city.CityAdapter;
import com.vallalia.yuepiao.city.CityData;
import com.vallalia.yuepiao.city.CityItem;
import com.vallalia.yuepiao.city.ContactItemInterface;
import com.vallalia.yuepiao.city.ContactListViewImpl;
import com.vallalia.yuepiao.city.ContactsSectionIndexer;

import java.util.ArrayList;
import java.util.List;

public class CitySelectActivity extends Activity implements TextWatcher {

	/**
	 * The search task builds its adapters with this context.
	 */
	private Context context_ = this;

	private ContactListViewImpl listview;
	private EditText searchBox;
	private String searchString;

	/**
	 * Guards the swap of filterList and inSearchMode in onPostExecute.
	 */
	private Object searchLock = new Object();

	List<ContactItemInterface> filterList;
	/**
	 * Chooses which list a tapped position refers to; it changes only when a search finishes,
	 * together with the adapter.
	 */
	boolean inSearchMode = false;
	
	private TextView title;
	private Button back;
	private TextView head_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		
		Intent i = getIntent();
		
		title = (TextView)findViewById(R.id.title_textView);
		title.setText(i.getStringExtra("title"));
		
		back = (Button)findViewById(R.id.back_button);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		head_tv = (TextView) findViewById(R.id.headTextView);
		
	
		filterList = new ArrayList<ContactItemInterface>();

		// contactList must be set before the adapter and the search task read it; the field is
		// declared further down.
		contactList = CityData.getCityList();
		final CityAdapter adapter = new CityAdapter(this, R.layout.layout_city_item, contactList);
		
		// The indexer comes from the full-list adapter, and the heading it drives is hidden during
		// a search.
		final ContactsSectionIndexer indexer = adapter.getIndexer();
		
		
		listview = (ContactListViewImpl) findViewById(R.id.listview);
		listview.setFastScrollEnabled(true);
		listview.setAdapter(adapter);
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			boolean isLastRow = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				{
					// A negative section index falls back to section 0.
					head_tv.setText(ContactsSectionIndexer.getSections()[indexer.getSectionForPosition(firstVisibleItem) > 0 ? indexer.getSectionForPosition(firstVisibleItem) : 0]);
				}

				if (((firstVisibleItem + visibleItemCount) == totalItemCount) && (totalItemCount > 0)) {
					isLastRow = true;
				}
				System.out.println("firstVisibleItem:" + firstVisibleItem);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isLastRow && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
					isLastRow = false;
				}
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				List<ContactItemInterface> adapterList; 
				// The list read here matches the adapter last set in onPostExecute, so positions
				// line up.
				if ( inSearchMode ) {
					adapterList = filterList;
				}else {
					adapterList = contactList;
				}
				
				Intent i = new Intent();
				String result = adapterList.get(position).getDisplayInfo();
				// "襄阳(中国)" is kept whole and "九寨沟(黄龙)" becomes "九寨沟". Any other text holding both
				// brackets is cut to what lies between the first "(" and the first ")", so "A(B)"
				// returns "B".
				if(result.equals("襄阳(中国)")){
					result =  "襄阳(中国)";
				}else if(result.equals("九寨沟(黄龙)")){
					result = "九寨沟";
				}else if ( result.contains("(") && result.contains(")")){
					result = result.substring(result.indexOf("(")+1, result.indexOf(")"));
				}
				i.putExtra("result", result);
				setResult(Activity.RESULT_OK, i);
				finish();

			}
		});

		searchBox = (EditText) findViewById(R.id.input_search_query);

		searchBox.addTextChangedListener(this);
		
		searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// The hint is cleared on focus and not put back.
					searchBox.setHint("");
				}
			}
		});
	}

	private SearchListTask curSearchTask = null;

	public void afterTextChanged(Editable e) {
		// The keyword is trimmed and uppercased; pinyin is uppercased before comparing, while
		// names are compared as they are.
		searchString = searchBox.getText().toString().trim().toUpperCase();

		// A cancelled AsyncTask does not call onPostExecute, so an older search can't overwrite
		// newer results.
		if (curSearchTask != null && curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
			try {
				curSearchTask.cancel(true);
			} catch (Exception ce) {
				Log.d("ccc", "Fail to cancel running search task");
			}

		}
		curSearchTask = new SearchListTask();
		curSearchTask.execute(searchString);
	}

	List<ContactItemInterface> contactList;
	private class SearchListTask extends AsyncTask<String, Void, String> {
		// Each search fills its own list; onPostExecute makes it filterList, with inSearchMode, as
		// it sets the adapter, so the list a shown adapter and a tap read is never changed under them.
		private List<ContactItemInterface> found = new ArrayList<ContactItemInterface>();
		private boolean searching;

		@Override
		protected String doInBackground(String... params) {
			String keyword = params[0];
			// An empty keyword leaves found empty and searching false, so onPostExecute puts back
			// the full list.
			searching = (keyword.length() > 0);
			if ( searching ) {
				
				final Runnable r = new Runnable() {
					
					@Override
					public void run() {
						head_tv.setVisibility(View.INVISIBLE);
					}
				};
				// This runs on a background thread, so the view is changed through post.
				head_tv.post(r);
				for (ContactItemInterface item : contactList) {
					
					CityItem contact = (CityItem)item;
					boolean isPinyin = contact.getPinyin().toUpperCase().indexOf(keyword) > -1 ;
					boolean isName = contact.getName().indexOf(keyword) > -1 ;
					if ( isPinyin || isName ) {
						// section entries and the current-location entry are not search results
						if( !item.getItemForIndex().equals("") && !item.getItemForIndex().equals("NOW")) {
							found.add(item);
						}
					} else {
						continue;
					}

				}
			}
			return null;
		}

		// Show the filtered or the full list once the search is done
		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the main thread, as do the posted runnables below.
			synchronized (searchLock) {
				filterList = found;
				inSearchMode = searching;
				if (inSearchMode ) {
					final Runnable r = new Runnable() {

						@Override
						public void run() {
							head_tv.setVisibility(View.INVISIBLE);
						}
					};
					head_tv.post(r);
					// A new adapter is built for each search rather than the shown one being
					// updated.
					CityAdapter adapter = new CityAdapter(context_, R.layout.layout_city_item , filterList);
					adapter.setInSearchMode(true);
					listview.setInSearchMode(true);
					listview.setAdapter(adapter);
				} else{
					final Runnable r = new Runnable() {
						
						@Override
						public void run() {
							head_tv.setVisibility(View.VISIBLE);
						}
					};
					head_tv.post(r);
					// Clearing the search rebuilds the adapter over the full contactList.
					CityAdapter adapter = new CityAdapter(context_, R.layout.layout_city_item, contactList);
					adapter.setInSearchMode(false);
					listview.setInSearchMode(false);
					listview.setAdapter(adapter);
				}
				
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
