/*
 * Builds a custom action bar from the app's options menu. A wrapped MenuInflater first parses the
 * menu XML. It records each item's id, order, showAsAction and visibility, and splits visible
 * items into action buttons (capped by mMaxNumberOfActionItems) and overflow entries, then hands
 * inflation to the platform inflater. onPostCreate reads themed drawables, builds the home button,
 * fills a SimpleMenu through the delegate's menu callbacks, turns action ids into NinePatchButtons
 * and collects overflow items for an overflow button or an OverflowSpinner. Visibility and enabled
 * changes go through mMenuItemsData and mSimpleMenu, and reOrderItems recomputes the split from
 * the sorted menu before calling onPostCreate again.
 */
package com.valvoria.ui.bar.action;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.nmusic.APIDependency;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.widgets.menu.OverflowEntry;
import com.valvoria.nmusic.ui.widgets.menu.OverflowMenu;
import com.valvoria.nmusic.ui.widgets.menu.OverflowSpinner;
import com.valvoria.ui.widgets.NinePatchButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pt.sapo.mobile.android.musicbox.R;

public abstract class CommonActionBar extends AbstractActionBar {
	/**
	 * Attribute names looked up in the Android resource namespace while parsing each item element
	 * of the menu XML.
	 */
	protected static final String MENU_ATTR_ID="id";
	protected static final String MENU_RES_NAMESPACE="http://schemas.android.com/apk/res/android";
	protected static final String MENU_ORDER_ATTR_ID="orderInCategory";
	protected static final String MENU_ATTR_SHOW_AS_ACTION="showAsAction";
	protected static final String MENU_VISIBLE_ATTR_ID="visible";
	/**
	 * Scratch rectangle that onPostCreate reuses to compute the touch delegate area next to the
	 * overflow spinner.
	 */
	private final Rect mTmpRect = new Rect();
	/**
	 * Ids shown as buttons, ids sent to overflow, and ids declared invisible. A visible item whose
	 * showAsAction is not exactly ALWAYS, IF_ROOM or NEVER lands in none of the three sets and
	 * gets neither a button nor an overflow entry.
	 */
	protected final Set<Integer> mActionItemIds = new HashSet<Integer>();
	protected final Set<Integer> mOverflowItemsIds = new HashSet<Integer>();
	protected final Set<Integer> mHiddenItemsIds = new HashSet<Integer>();
	/**
	 * MenuItem objects from mSimpleMenu, appended by onPostCreate and cleared only by
	 * reOrderItems.
	 */
	protected final ArrayList<MenuItem> mOverflowItems = new ArrayList<MenuItem>();
	/**
	 * Parsed data keyed by item id; the visibility and enabled accessors return false for any id
	 * not present here.
	 */
	protected final SparseArray<MenuItemData> mMenuItemsData = new SparseArray<MenuItemData>();
	/**
	 * Set by the WrappedMenuInflater constructor from the screen width; both the parser and
	 * reOrderItems stop giving buttons once this many ids are in mActionItemIds.
	 */
	protected int mMaxNumberOfActionItems=0;
	/**
	 * Created and filled on the first onPostCreate and reused afterwards, so visibility and
	 * enabled changes made through the setters persist across rebuilds.
	 */
	protected SimpleMenu mSimpleMenu=null;
	/**
	 * Drawable resource ids resolved from theme attributes in onPostCreate; each is 0 when its
	 * attribute is unset.
	 */
	protected int mButtonBackgroundDrawableID=0;
	protected int mOverflowDrawableID=0;
	protected int mHomeButtonDrawableID=0;
	protected int mHomeButtonAsBackDrawableID=0;
	protected boolean mHomeButtonVisible=true;
	protected boolean mDisplayHomeAsBack=false;
	/**
	 * Per-item snapshot from the menu XML. mEnabled starts true, and reOrderItems reads mVisible
	 * as changed by setItemVisibility and hideAllItemsExcept.
	 */
	public static class MenuItemData{
		protected int mId,mOrder,mShowAsAction;
		protected boolean mVisible,mEnabled;
		public MenuItemData(int id,int order,int showAsAction,boolean visible){
			this.mId=id;
			this.mOrder=order;
			this.mShowAsAction=showAsAction;
			this.mVisible=visible;
			this.mEnabled=true;
		}
	};
	/**
	 * Wraps the platform inflater so the action and overflow split is computed from the same
	 * resource right before the real menu is inflated.
	 */
	protected class WrappedMenuInflater extends MenuInflater {
	private final MenuInflater mInflater;
		public WrappedMenuInflater(final Context context, final MenuInflater inflater) {
			super(context);
			mInflater = inflater;
			// Both orientation branches use the same thresholds: widths below 800 pixels give 2
			// action slots and anything wider gives 3, so a 720 px screen gets 2 and a 1080 px
			// screen gets 3.
			final DisplayMetrics displayMetrics=mConstructDelegate.mContext.getResources().getDisplayMetrics();
			if(mConstructDelegate.getDisplayOrientation()==Configuration.ORIENTATION_LANDSCAPE){
				if(displayMetrics.widthPixels<480){
					mMaxNumberOfActionItems=2;
				}else if(displayMetrics.widthPixels<800){
					mMaxNumberOfActionItems=2;
				}else{
					mMaxNumberOfActionItems=3;
				}
			}else{
				if(displayMetrics.widthPixels<480){
					mMaxNumberOfActionItems=2;
				}else if(displayMetrics.widthPixels<800){
					mMaxNumberOfActionItems=2;
				}else{
					mMaxNumberOfActionItems=3;
				}
			}
		}
		@Override
		public void inflate(final int menuRes, final Menu menu) {
			// Parsing comes first so the id sets are ready when the menu callbacks and
			// onPostCreate run; it reads the resource directly rather than the inflated menu.
			loadActionBarMetadata(menuRes);
			mInflater.inflate(menuRes, menu);
		}
		private void loadActionBarMetadata(final int menuResId) {
			XmlResourceParser parser = null;
			try {
				parser = mConstructDelegate.mContext.getResources().getXml(menuResId);
				int eventType = parser.getEventType();
				int id,order,showAsAction;
				boolean visible,eod=false;
				// The per-item data and the id sets are reset here.
				mMenuItemsData.clear();
				mActionItemIds.clear();
				mOverflowItemsIds.clear();
				mHiddenItemsIds.clear();
				// Walks parser events until END_DOCUMENT; only START_TAG events named item are
				// examined.
				while (!eod) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if(parser.getName().equals("item")){
							// An item without an android id is skipped: break leaves the switch,
							// and the loop still advances the parser below.
							id = parser.getAttributeResourceValue(MENU_RES_NAMESPACE,MENU_ATTR_ID, 0);
							if (id == 0) {
								break;
							}
							order= parser.getAttributeIntValue(MENU_RES_NAMESPACE,MENU_ORDER_ATTR_ID, 0);
							// Defaults to -1 when the attribute is absent, which matches none of
							// the branches below, so such an item is stored but not placed in any
							// set.
							showAsAction= parser.getAttributeIntValue(MENU_RES_NAMESPACE,MENU_ATTR_SHOW_AS_ACTION, -1);
							visible= parser.getAttributeBooleanValue(MENU_RES_NAMESPACE,MENU_VISIBLE_ATTR_ID, true);
							if(!visible){
								mHiddenItemsIds.add(id);
							}else{
								// File order decides which items win the slots: with a cap of 2
								// and three ifRoom items, the first two become buttons and the
								// third goes to overflow.
								if(showAsAction==MenuItem.SHOW_AS_ACTION_IF_ROOM || showAsAction==MenuItem.SHOW_AS_ACTION_ALWAYS){
									if(mActionItemIds.size()<mMaxNumberOfActionItems){
										mActionItemIds.add(id);
									}else{
										mOverflowItemsIds.add(id);
									}
								}else if(showAsAction==MenuItem.SHOW_AS_ACTION_NEVER){
									mOverflowItemsIds.add(id);
								}
							}
							// Hidden items are recorded too, so they can be shown later through
							// setItemVisibility; a repeated id replaces the earlier entry.
							mMenuItemsData.put(id, new MenuItemData(id,order,showAsAction,visible));
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						eod=true;
						break;
					}
					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				throw new InflateException("Error inflating menu XML", e);
			} catch (IOException e) {
				throw new InflateException("Error inflating menu XML", e);
			} finally {
				if (parser != null) {parser.close();}
			}
		}
	}
	public CommonActionBar(ConstructDelegate delegate) {super(delegate);}
	@Override
	public View getView(){return mConstructDelegate.findViewById(R.id.action_bar_view);}
	@Override
	public void onTitleChanged(CharSequence title,int color){
		// A dedicated title view takes the title if present; otherwise it goes to the overflow
		// spinner's title.
		TextView titleView = (TextView) mConstructDelegate.findViewById(R.id.action_bar_title_view);
		if (titleView != null) {
			titleView.setText(title);
		} else {
			View actionBarView=getView();
			if(actionBarView!=null){
				OverflowSpinner overflowSpinner=(OverflowSpinner)getView().findViewById(R.id.action_bar_overflow_spinner_view);
				if(overflowSpinner!=null){overflowSpinner.setTitle(title==null?null:title.toString());}
			}
		}
	}
	@Override
	public View onPostCreate(Bundle savedInstanceState) {
		// Returns null without touching any state when the bar or its buttons group is missing.
		if(getView()==null){return null;}
		final ViewGroup buttonsViewGroup=(ViewGroup)getView().findViewById(R.id.action_bar_buttons_view);
		if(buttonsViewGroup==null){return null;}
		// Removes the buttons added by an earlier call so that rebuilding through reOrderItems
		// does not stack duplicates.
		buttonsViewGroup.removeAllViews();
		final ViewGroup actionBarView=(ViewGroup)getView();
		// The four results are read back by index 0 to 3 in the order of this array.
		TypedArray a=actionBarView.getContext().obtainStyledAttributes(new int[]{
			getButtonBackgroundAttrId(),
			getOverflowIconAttrId(),
			getHomeButtonDrawableID(),
			getHomeButtonAsBackDrawableID()
		});
		mButtonBackgroundDrawableID=a.getResourceId(0, 0);
		mOverflowDrawableID=a.getResourceId(1, 0);
		mHomeButtonDrawableID=a.getResourceId(2, 0);
		mHomeButtonAsBackDrawableID=a.getResourceId(3, 0);
		a.recycle();
		// The home button comes from a throwaway SimpleMenuItem titled with the app name, and its
		// icon follows the current home-as-back mode.
		addActionItemCompatFromMenuItem(new SimpleMenuItem(new SimpleMenu(mConstructDelegate.mContext),
			R.id.action_bar_home_item,
			0,mConstructDelegate.mContext.getResources().getString(R.string.app_name)
		).setIcon(displayHomeButtonAsBack()?mHomeButtonAsBackDrawableID:mHomeButtonDrawableID),true);
		MenuItem menuItem;
		// The delegate's create and prepare callbacks fill the menu only once; later calls iterate
		// the same instance.
		if(mSimpleMenu==null){
			mSimpleMenu=new SimpleMenu(mConstructDelegate.mContext);
			mConstructDelegate.onCreatePanelMenu(0, mSimpleMenu);
			mConstructDelegate.onPrepareOptionsMenu(mSimpleMenu);
		}
		// Menu order decides button order; ids in neither set, such as hidden or unknown items,
		// are skipped.
		for(int i=0;i<mSimpleMenu.size();++i){
			menuItem=mSimpleMenu.getItem(i);
			if(mActionItemIds.contains(menuItem.getItemId())){
				addActionItemCompatFromMenuItem(menuItem,true);
			}else if(mOverflowItemsIds.contains(menuItem.getItemId())){
				mOverflowItems.add(menuItem);
			}
		}
		final View overflowImageButton=actionBarView.findViewById(R.id.action_bar_overflow_item);
		if(overflowImageButton!=null){
			// With TRUE_OVERFLOW_MENU and a hardware menu key the overflow button is hidden;
			// otherwise it is shown only when there is at least one overflow item.
			if(TRUE_OVERFLOW_MENU && APIDependency.hasPermanentMenuKey(mConstructDelegate.mContext)){
				overflowImageButton.setVisibility(View.GONE);
			}else{
				addActionItemCompatFromMenuItem(new SimpleMenuItem(new SimpleMenu(mConstructDelegate.mContext),
					R.id.action_bar_overflow_item,
					0,mConstructDelegate.mContext.getResources().getString(R.string.app_name)
				).setIcon(mOverflowDrawableID),mOverflowItems.size()>0);
			}
		}else{
			OverflowSpinner overflowSpinner=(OverflowSpinner)actionBarView.findViewById(R.id.action_bar_overflow_spinner_view);
			if(overflowSpinner!=null){
				overflowSpinner.setTitle(mConstructDelegate.getWindowTitle());
				// Maps a spinner selection back to its overflow MenuItem; an id not found there
				// yields false.
				overflowSpinner.setAdapter(getOverflowSpinnerAdapter(),new OverflowSpinner.Listener(){
					@Override
					public boolean onMenuOptionSelected(int id,String name) {
						boolean result=false;
						for(MenuItem menuItem : mOverflowItems){
							if(menuItem.getItemId()==id){
								result=mConstructDelegate.onMenuItemSelected(0,menuItem);
								break;
							}
						}
						return result;
					}
					@Override
					public void onOpenStateChanged(boolean isOpen) {}
				});
				final TypedArray ta=mConstructDelegate.mContext.obtainStyledAttributes(new int[]{R.attr.action_bar_button_width});
				if(overflowSpinner.getParent() instanceof RelativeLayout){
					// shift the spinner past the action buttons and route touches in that gap to it
					final RelativeLayout spinnerWrapper=(RelativeLayout)overflowSpinner.getParent();
					final RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)spinnerWrapper.getLayoutParams();
					// Margin is (action count minus one) times the themed button width, never
					// negative: 3 action items at 48 px give 96 px, while 0 or 1 give 0.
					lp.leftMargin=Math.max(mActionItemIds.size()-1,0)*ta.getDimensionPixelSize(0, 0);
					spinnerWrapper.setLayoutParams(lp);
					spinnerWrapper.getHitRect(mTmpRect);
					// Narrows the hit rectangle to the margin strip so touches there are forwarded
					// to the spinner.
					mTmpRect.right=mTmpRect.left+lp.leftMargin;
					spinnerWrapper.setTouchDelegate(new TouchDelegate(mTmpRect,overflowSpinner));
				}
				ta.recycle();
			}
		}
		// The subtitle is taken from the spinner only when it is visible and has overflow items;
		// otherwise it is cleared.
		onTitleChanged(mConstructDelegate.getWindowTitle(),0);
		OverflowSpinner overflowSpinner=(OverflowSpinner)getView().findViewById(R.id.action_bar_overflow_spinner_view);
		if(overflowSpinner!=null && overflowSpinner.getVisibility()==View.VISIBLE && mOverflowItems.size()>0){
			setSubtitle(overflowSpinner.getSubtitle());
		}else{setSubtitle(null);}
		return actionBarView;
	}
	@Override
	public void setSubtitle(String subtitle){
		// Does nothing when the bar or the spinner is missing.
		final View actionBarView=getView();
		if(actionBarView!=null){
			final OverflowSpinner overflowSpinner=(OverflowSpinner)getView().findViewById(R.id.action_bar_overflow_spinner_view);
			if(overflowSpinner!=null){overflowSpinner.setSubtitle(subtitle==null?null:subtitle);}
		}
	}
	@Override
	public void setDisplayHomeButtonAsBack(boolean displayAsBack){
		// Acts only on a change; the flag is stored even without a button, so the next
		// onPostCreate picks the matching icon.
		if(mDisplayHomeAsBack!=displayAsBack){
			final View actionBarView=getView();
			if(actionBarView!=null){
				final NinePatchButton itemButton=(NinePatchButton)actionBarView.findViewById(R.id.action_bar_home_item);
				if(itemButton!=null){
					itemButton.setImageDrawable(itemButton.getContext().getResources().getDrawable(displayAsBack?
						mHomeButtonAsBackDrawableID:mHomeButtonDrawableID
					));
					itemButton.invalidate();
				}
			}
			mDisplayHomeAsBack=displayAsBack;
		}
	}
	@Override
	public void setHomeButtonVisibility(boolean visible){
		// INVISIBLE keeps the home button's space in the layout; the flag is stored even if no
		// button is found.
		if(mHomeButtonVisible!=visible){
			final View actionBarView=getView();
			if(actionBarView!=null){
				final NinePatchButton itemButton=(NinePatchButton)actionBarView.findViewById(R.id.action_bar_home_item);
				if(itemButton!=null){
					itemButton.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
					itemButton.invalidate();
				}
			}
			mHomeButtonVisible=visible;
		}
	}
	@Override
	public boolean displayHomeButtonAsBack() {return mDisplayHomeAsBack;}
	/**
	 * Precondition: getView() must be non-null, which onPostCreate checks before calling. Returns
	 * null when the buttons group is missing.
	 */
	protected View addActionItemCompatFromMenuItem(final MenuItem menuItem,final boolean visible) {
		final ViewGroup buttonsViewGroup=(ViewGroup)getView().findViewById(R.id.action_bar_buttons_view);
		if(buttonsViewGroup==null){return null;}
		NinePatchButton itemButton = null;
		final int itemId = menuItem.getItemId();
		final int[] buttonLayoutSize = new int[2];
		final int[] iconLayoutSize = new int[2];
		final TypedArray ta=mConstructDelegate.mContext.obtainStyledAttributes(new int[]{
			R.attr.action_bar_button_width,
			R.attr.action_bar_height,
			R.attr.action_bar_icon_width,
			R.attr.action_bar_icon_height
		});
		buttonLayoutSize[0]=ta.getDimensionPixelSize(0, 0);//button_width
		buttonLayoutSize[1]=ta.getDimensionPixelSize(1, 0);//action_bar_height
		iconLayoutSize[0]=ta.getDimensionPixelSize(2, 0);//action_bar_icon_width
		iconLayoutSize[1]=ta.getDimensionPixelSize(3, 0);//action_bar_icon_height
		ta.recycle();
		// Home and overflow ids reuse buttons already in the layout; every other id gets a new
		// button that is added to the buttons group below.
		if (itemId == R.id.action_bar_home_item) {
			itemButton=(NinePatchButton)getView().findViewById(itemId);
		} else if (itemId == R.id.action_bar_overflow_item) {
			itemButton=(NinePatchButton)getView().findViewById(itemId);
		} else {
			itemButton=new NinePatchButton(mConstructDelegate.mContext,null);
		}
		itemButton.setDuplicateParentStateEnabled(false);
		itemButton.setId(menuItem.getItemId());
		itemButton.setEnabled(menuItem.isEnabled());
		// Home keeps its layout background, overflow gets the themed background with its layout
		// params unchanged, and other buttons also get the themed width at full height.
		if (itemId!=R.id.action_bar_home_item) {
			if(itemId==R.id.action_bar_overflow_item){
				APIDependency.setBackgroundDrawable(itemButton, 
					mConstructDelegate.mContext.getResources().getDrawable(mButtonBackgroundDrawableID)
				);
			}else{
				itemButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonLayoutSize[0],RelativeLayout.LayoutParams.MATCH_PARENT));
				APIDependency.setBackgroundDrawable(itemButton, 
					mConstructDelegate.mContext.getResources().getDrawable(mButtonBackgroundDrawableID)
				);
			}
		}
		itemButton.setImageDrawable(menuItem.getIcon());
		itemButton.setContentDescription(menuItem.getTitle());
		// A home click goes to the home delegate when one is set; every other click, including
		// home without a delegate, is reported as a menu selection with feature id 0.
		itemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (itemId==R.id.action_bar_home_item && mActionBarHomeButtonDelegate!=null) {
					mActionBarHomeButtonDelegate.onActionBarHomeButtonPressed();
				} else {
					mConstructDelegate.onMenuItemSelected(0, menuItem);
				}
			}
		});
		if(itemId!=R.id.action_bar_home_item && itemId!=R.id.action_bar_overflow_item){
			buttonsViewGroup.addView(itemButton);
		}
		// GONE frees the space, so an overflow button with no items takes no room.
		itemButton.setVisibility(visible?View.VISIBLE:View.GONE);
		return itemButton;
	}
	protected int getOverflowIconAttrId(){return R.attr.mg_selector_abtic_mobile_action_bar_overflow_icon;}
	protected int getButtonBackgroundAttrId(){return R.attr.mg_selector_mobile_action_bar_bkg;}
	protected int getHomeButtonDrawableID(){return R.attr.mg_selector_abic_mobile_action_bar_application_icon;}
	/**
	 * Right-to-left layouts pick the mirrored back icon attribute.
	 */
	protected int getHomeButtonAsBackDrawableID(){
		return AndroidLayoutLoader.getInstance().isRTL()?
			R.attr.mg_selector_abic_mobile_action_bar_back_icon_rtl:
			R.attr.mg_selector_abic_mobile_action_bar_back_icon;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items already shown as buttons are hidden in the platform menu so they do not appear
		// twice.
		for(final int itemId : mActionItemIds){menu.findItem(itemId).setVisible(false);}
		return true;
	}
	@Override
	public MenuInflater getMenuInflater(MenuInflater originalMenuInflater){
		// A new wrapper per call, so its constructor recomputes the action cap from the current
		// display.
		return new WrappedMenuInflater(mConstructDelegate.mContext,originalMenuInflater);
	}
	@Override
	public ListAdapter getOverflowMenuAdapter() {
		ListAdapter result = null;
		if(mOverflowItems==null || mOverflowItems.size()==0){
			return result;
		}
		try {
			MenuItem menuItem;
			int overflowItemSize = mOverflowItems.size();
			OverflowEntry[] overflowItemList;
			if(overflowItemSize!=0){
				overflowItemList=new OverflowEntry[overflowItemSize];
				for (int index=0;index < mOverflowItems.size();index++) {
					menuItem = mOverflowItems.get(index);
					overflowItemList[index]=new OverflowEntry(
						menuItem.getItemId(),
						menuItem.getTitle().toString(),
						menuItem.getIcon()
					);
				}
				result=new OverflowMenu.OverflowMenuAdapter(overflowItemList);
			}
		}catch(OutOfMemoryError oome){
			DebugTrace.log(getClass(), oome);
		}
		return result;
	}
	@Override
	public final MenuItem getOverflowItemById(final int id){
		if(mOverflowItems!=null){
			for(final MenuItem menuItem : mOverflowItems){
				if(menuItem.getItemId()==id){return menuItem;}
			}
		}
		return null;
	}
	@Override
	public void onSimulateOverflowMenuCall() {
		if(TRUE_OVERFLOW_MENU && APIDependency.hasPermanentMenuKey(mConstructDelegate.mContext)){
			try{
				mConstructDelegate.onMenuItemSelected(0,new SimpleMenuItem(new SimpleMenu(mConstructDelegate.mContext),
					R.id.action_bar_overflow_item,
					0,mConstructDelegate.mContext.getResources().getString(R.string.app_name)
				));
			}catch(OutOfMemoryError oome){
				
			}catch(Exception e){
				
			}
		}
	}
	@Override
	public boolean isItemVisible(int itemId){
		// Unknown ids report false; known ids are read from mSimpleMenu, so onPostCreate must have
		// run first.
		if(mMenuItemsData.get(itemId)==null){
			return false;
		}else{
			return mSimpleMenu.getItemById(itemId).isVisible();
		}
	}
	@Override
	public boolean setItemVisibility(int itemId,boolean visible){
		if(mMenuItemsData.get(itemId)==null){
			return false;
		}else{
			// Showing an item removes it from the hidden set, but hiding does not add it; only
			// reOrderItems rebuilds that set and the buttons.
			if(visible && mHiddenItemsIds.contains(itemId)){
				mHiddenItemsIds.remove(itemId);
			}
			mSimpleMenu.getItemById(itemId).setVisible(visible);
			mMenuItemsData.get(itemId).mVisible=visible;
		}
		return true;
	}
	@Override
	public boolean hideAllItemsExcept(int itemId){
		SimpleMenuItem menuItem;
		int item;
		// Marks every parsed id except itemId as hidden in both the data and the menu; itemId
		// itself is not forced visible, and the result is true even for an unknown id.
		for(int i=0;i < mMenuItemsData.size();++i){
			if((item=mMenuItemsData.keyAt(i))!=itemId){
				mMenuItemsData.get(item).mVisible=false;
				menuItem=mSimpleMenu.getItemById(item);
				if(menuItem!=null){menuItem.setVisible(false);}
			}
		}
		return true;
	}
	@Override
	public boolean isItemEnabled(int itemId){
		if(mMenuItemsData.get(itemId)==null){
			return false;
		}else{
			return mSimpleMenu.getItemById(itemId).isEnabled();
		}
	}
	@Override
	public boolean setItemEnabled(int itemId,boolean enabled){
		if(mMenuItemsData.get(itemId)==null){
			return false;
		}else{
			mSimpleMenu.getItemById(itemId).setEnabled(enabled);
			mMenuItemsData.get(itemId).mEnabled=enabled;
			final View actionBarView=getView();
			if(actionBarView!=null){
				NinePatchButton itemButton=(NinePatchButton)actionBarView.findViewById(itemId);
				if(itemButton!=null){
					itemButton.setEnabled(enabled);
					itemButton.invalidate();
				}
			}
		}
		return true;
	}
	@Override
	public void reOrderItems() {
		// Every split is rebuilt from scratch, then onPostCreate recreates the buttons. Items in
		// the sorted menu without parsed data are skipped.
		mActionItemIds.clear();
		mOverflowItemsIds.clear();
		mHiddenItemsIds.clear();
		mOverflowItems.clear();
		if(mSimpleMenu!=null){
			// Applies the parser's split rule in sorted menu order, so with a cap of 2 the first
			// two visible ALWAYS or IF_ROOM items become buttons.
			Iterator<SimpleMenuItem> itemsIterator=mSimpleMenu.sort();
			MenuItemData menuItemData;
			while(itemsIterator.hasNext()){
				menuItemData=mMenuItemsData.get(itemsIterator.next().getItemId());
				if(menuItemData==null){
					continue;
				}
				if(!menuItemData.mVisible){
					mHiddenItemsIds.add(menuItemData.mId);
					continue;
				}
				if(menuItemData.mShowAsAction==MenuItem.SHOW_AS_ACTION_ALWAYS || menuItemData.mShowAsAction==MenuItem.SHOW_AS_ACTION_IF_ROOM){
					if(mActionItemIds.size()<mMaxNumberOfActionItems){
						mActionItemIds.add(menuItemData.mId);
					}else{
						mOverflowItemsIds.add(menuItemData.mId);
					}
				}else if(menuItemData.mShowAsAction==MenuItem.SHOW_AS_ACTION_NEVER){
					mOverflowItemsIds.add(menuItemData.mId);
				}
			}
		}
		onPostCreate(null);
	}
	@Override
	public void onOpenStateChanged(boolean isOpen) {
		View actionBarView=getView();
		View overflowImageButton;
		if(actionBarView!=null &&
			(overflowImageButton=actionBarView.findViewById(R.id.action_bar_overflow_item))!=null){
				overflowImageButton.setSelected(isOpen);
		}
	}
	@Override
	public boolean onMenuOptionSelected(int id,String name) {
		setSubtitle(name);
		return true;
	}
	/**
	 * Same construction as getOverflowMenuAdapter, but produces the spinner's adapter type; null
	 * when there are no items or after a logged OutOfMemoryError.
	 */
	protected OverflowSpinner.OverflowSpinnerAdapter getOverflowSpinnerAdapter(){
		OverflowSpinner.OverflowSpinnerAdapter result = null;
		if(mOverflowItems==null || mOverflowItems.size()==0){
			return result;
		}
		try {
			MenuItem menuItem;
			int overflowItemSize = mOverflowItems.size();
			OverflowEntry[] overflowItemList;
			if(overflowItemSize!=0){
				overflowItemList=new OverflowEntry[overflowItemSize];
				for (int index=0;index < mOverflowItems.size();index++) {
					menuItem = mOverflowItems.get(index);
					overflowItemList[index]=new OverflowEntry(
						menuItem.getItemId(),
						menuItem.getTitle().toString(),
						menuItem.getIcon()
					);
				}
				result=new OverflowSpinner.OverflowSpinnerAdapter(overflowItemList);
			}
		}catch(OutOfMemoryError oome){
			DebugTrace.log(getClass(), oome);
		}
		return result;
	}
}
