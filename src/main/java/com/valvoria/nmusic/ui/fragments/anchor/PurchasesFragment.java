/*
 * Lists in-app purchase items and starts a purchase when one is tapped. On start it obtains a
 * proxy bound to the activity, with this fragment as listener, and requests the item list. It
 * marks the bundle so later starts with the same bundle skip that request. The proxy answers
 * through onItemsReceived, which fills the ListView built in onCreateView. The payment and error
 * callbacks, as well as stop and destroy, do nothing.
 */
package com.valvoria.nmusic.ui.fragments.anchor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.iap.InAppPurchaseError;
import com.valvoria.nmusic.iap.InAppPurchaseItem;
import com.valvoria.nmusic.iap.InAppPurchaseProxy;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;

import java.util.ArrayList;

public class PurchasesFragment extends MusicFragment<MusicObject> implements InAppPurchaseProxy.InAppPurchaseListener
{
    /**
     * Bundle flag recording that the item list was already requested for this fragment's state.
     */
    private static final String KEY_ITEM_LIST_ALREADY_REQUESTED = "KEY_ITEM_LIST_ALREADY_REQUESTED";

	Context mContext=null;
	LinearLayout mLinearLayout=null;
	ListView mListView=null;

    private InAppPurchaseProxy mInAppPurchaseProxyInstance=null;

	@Override
	public void onStarted(final Bundle bundle)
	{
        // The bundle must be non-null. A missing key reads as false, so the first start sends the
        // request, and the proxy field is assigned only on that call.
        if (!bundle.getBoolean(KEY_ITEM_LIST_ALREADY_REQUESTED))
        {
            mInAppPurchaseProxyInstance = InAppPurchaseProxy.getIAPProxyInstance((Activity)getActivity(), this);
            mInAppPurchaseProxyInstance.getItemList();

            // Marking the bundle keeps a later onStarted with the same bundle from requesting the
            // list again.
            bundle.putBoolean(KEY_ITEM_LIST_ALREADY_REQUESTED, true);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout is built in code: a ListView filling a LinearLayout. Clicks on it use the
		// proxy obtained in onStarted.
		mContext = getActivity();
		mLinearLayout = new LinearLayout(mContext);
		mListView = new ListView(mContext);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The cast holds because the adapter's getItem returns InAppPurchaseItem entries
				// from the list it was built with.
				final InAppPurchaseItem clickedItem=(InAppPurchaseItem)parent.getItemAtPosition(position);
				mInAppPurchaseProxyInstance.doPurchase(clickedItem);
			}

		});

		mLinearLayout.addView(mListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return mLinearLayout;
	}

	@Override
	public void onStopped(Bundle aBundle) {
				
	}

    @Override
    public void onDestroyed() {

    }

	@Override
	public String getPageTitle(Resources resources)
	{
		// Title, subtitle and menu options are all null for this screen.
		return null;
	}

	@Override
	public String getPageSubtitle(Resources resources)
	{
		return null;
	}

	@Override
	public FragmentMenuOption[] getRequiredMenuOptions()
	{
		return null;
	}
	
	@Override
    protected String getAnalyticsTag(Analytics.Tag aTag) {
    	String tag = null;
    	
    	switch(aTag)
    	{
    		case SCREEN_NAME:
    			tag = "Purchases";break;
			default:
				break;
    	}
    	
    	return tag;
    }

	@Override
	protected int getBackgroundColorAttrId() {
		return 0;
    }

    /*******************************************************************************
     * InAppPurchaseListener Methods
     ******************************************************************************/

    @Override
    public void onItemsReceived(ArrayList<InAppPurchaseItem> aItemsList, InAppPurchaseError aInAppPurchaseError) {

        // The error object is read directly, so it must be non-null. The list is filled only when
        // the code is kIAPErrorNone, and any other code leaves it as it was.
        if (aInAppPurchaseError.getErrorCode() == InAppPurchaseError.E_IAPErrorCode.kIAPErrorNone)
            mListView.setAdapter(new InAppPurchaseArrayAdapter((Activity)this.getActivity(), aItemsList));
    }

    @Override
    public void onPayment(InAppPurchaseError aError) {

    }

    @Override
    public void onError(InAppPurchaseError aInAppPurchaseError) {

    }

    /*******************************************************************************
     * inAppPurchaseItem ArrayAdapter Class
     ******************************************************************************/

    private class InAppPurchaseArrayAdapter extends ArrayAdapter<InAppPurchaseItem> {

        private final Activity mContext;
        private final ArrayList<InAppPurchaseItem> mItems;

        public InAppPurchaseArrayAdapter(Activity aContext, ArrayList<InAppPurchaseItem> aItems) {
            // The base class gets simple_list_item_1, but rows come from the getView override
            // below, which inflates two_line_list_item instead.
            super(aContext, android.R.layout.simple_list_item_1, aItems);
            mContext = aContext;
            mItems = aItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row already carries its ViewHolder tag, so only a new row is inflated and
            // has its text views looked up. Every row, new or reused, then has its texts set.
            View rowView = convertView;

            // reuse views
            if (rowView == null) {
                LayoutInflater inflater = mContext.getLayoutInflater();
                rowView = inflater.inflate(android.R.layout.two_line_list_item, null);
                // configure view holder
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.mName = (TextView) rowView.findViewById(android.R.id.text1);
                viewHolder.mPrice = (TextView) rowView.findViewById(android.R.id.text2);
                rowView.setTag(viewHolder);
            }

            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();
            // text1 shows the item name and text2 shows its price string.
            holder.mName.setText(mItems.get(position).getItemName());
            holder.mPrice.setText(mItems.get(position).getItemPriceString());

            return rowView;
        }

        @Override
        public InAppPurchaseItem getItem(int position) {
            // Reads the same list that was handed to the base class, so positions match the
            // adapter's count.
            return mItems.get(position);
        }

        class ViewHolder {
            public TextView mName;
            public TextView mDescription;
            public TextView mPrice;
        }
    }
}
