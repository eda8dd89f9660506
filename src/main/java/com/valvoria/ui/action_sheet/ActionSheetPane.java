/*
 * Builds a bottom panel that stacks a header, a scrolling list of options and optional footer
 * buttons inside one RelativeLayout, and clips its drawing to a path that onSizeChanged rebuilds.
 * Callers pass an Option array to setOptions. The inner adapter copies it, filters it on an
 * AsyncTask against the current filter text, and publishes the result into the list that getView
 * reads. Each option kind maps to a row view type: 0 for plain rows, 1 for editable rows and 2 for
 * object-selection rows. Each row holder is found again through its view's tag. Row clicks go to
 * the OnOptionClickListener, and a true return redraws the list; the header and footer buttons
 * report through their own listeners.
 */
package com.valvoria.ui.action_sheet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.APIDependency;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.lists.views.StateListDrawableDefinitions;
import com.valvoria.nmusic.utils.Formatter;
import com.valvoria.ui.containers.scroll.LazyListView;
import com.valvoria.ui.containers.scroll.PullToFilterListView;
import com.valvoria.ui.views.CachedImageView;
import com.valvoria.ui.widgets.ActionSheetButton;
import com.valvoria.ui.widgets.EditText;
import com.valvoria.ui.widgets.InputBox;
import com.valvoria.ui.widgets.switch_button.SwitchButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;

import pt.sapo.mobile.android.musicbox.R;

/**
 * The pane measures itself shorter than the height its parent offers, and draws its children only
 * inside mPath. The children are laid out in mContainer: the header at index 0, the content view
 * at index 1, then the footer if there is one.
 */
public class ActionSheetPane
extends FrameLayout{
	/**
	 * Has no arguments, because addLeftButton and addRightButton each wrap their own listener
	 * instance.
	 */
	public interface OnClickListener{
		void onButtonClicked();
	}
	
	/**
	 * Receives the id that was passed to setFooterLeftButtonProperties or
	 * setFooterRightButtonProperties, so one listener can serve both footer buttons.
	 */
	public interface OnFooterButtonClickListener{
		void onButtonClicked(int id);
	}
	
	/**
	 * Describes one row. The final fields fix its identity and behaviour, and the private fields
	 * hold display state that the row holders read directly on every bind. mText and mSelectedText
	 * are string resource ids, and 0 means no text. Changing any state shows only after the
	 * adapter is notified.
	 */
	public static class Option{
		/**
		 * Returned by getItemId for the row at this option's filtered position.
		 */
		public final int mId;
		public final int mText;
		public final int mSelectedId;
		/**
		 * Shown in place of mText only while mSelected is true and this value is non-zero.
		 */
		public final int mSelectedText;
		public final boolean mCloseOnClick;
		public final boolean mRequiresNetwork;
		public final boolean mOfflineOnly;
		/**
		 * When true, plain and object-selection rows show their SwitchButton set to mToggleValue;
		 * otherwise the switch is GONE.
		 */
		public final boolean mIsToggle;
		
		private boolean mSelected = false;
		
		/**
		 * Drawable resource ids for the row icons. A value of 0 hides the icon's container in
		 * plain rows.
		 */
		private int mLeftIconDrawableId = 0;
		private int mRightIconDrawableId = 0;
		private boolean mToggleValue = false;
		
		/**
		 * Public, and also reachable through setEnabled/isEnabled. Disabled options ignore list
		 * clicks and render with the disabled text colour.
		 */
		public boolean mIsEnabled = true;
		
		/**
		 * Convenience constructor with no selected-state id or text (both 0) and no toggle.
		 */
		public Option(final int id,final int text,final boolean closeOnClick,final boolean requiresNetwork,final boolean offlineOnly){
			this(id,text,0,0,closeOnClick,requiresNetwork,offlineOnly);
		}
		
		public Option(final int id,final int text,final boolean closeOnClick,final boolean requiresNetwork,final boolean offlineOnly,final boolean isToggle){
			this(id,text,0,0,closeOnClick,requiresNetwork,offlineOnly, isToggle);
		}
		
		public Option(final int id,final int text,final int selectedId,final int selectedText,final boolean closeOnClick,final boolean requiresNetwork,final boolean offlineOnly){
			this(id,text,selectedId,selectedText,closeOnClick,requiresNetwork,offlineOnly, false);
		}
		
		/**
		 * Full constructor. Icons start at 0, the toggle value starts false and the option starts
		 * enabled, all from the field initializers.
		 */
		public Option(final int id,final int text,final int selectedId,final int selectedText,final boolean closeOnClick,final boolean requiresNetwork,final boolean offlineOnly,final boolean isToggle){
			mId = id;
			mText = text;
			mSelectedId = selectedId;
			mSelectedText = selectedText;
			mSelected = false;
			mCloseOnClick = closeOnClick;
			mRequiresNetwork = requiresNetwork;
			mOfflineOnly = offlineOnly;
			mIsToggle = isToggle;
		}
		
		/**
		 * The plain option has no filter text. When a non-empty filter is applied with filtering
		 * enabled, any option that returns null is dropped from the results; with no filter, every
		 * option is kept.
		 */
		public String getFilterField(){
			return null;
		}
		
		/**
		 * Only stores the flag. The row shows mSelectedText on its next bind, so the caller must
		 * trigger notifyDataSetChanged, for example by returning true from OnOptionClickListener.
		 */
		public final void setSelected(final boolean selected){
			this.mSelected = selected;
		}
		
		public final boolean isSelected(){
			return this.mSelected;
		}
		
		public final void setToggleValue(boolean toggleValue){
			this.mToggleValue = toggleValue;
		}
		
		public final void setLeftIcon(int leftIconDrawableId){
			this.mLeftIconDrawableId = leftIconDrawableId;
		}
		
		public final void setRightIcon(int rightIconDrawableId){
			this.mRightIconDrawableId = rightIconDrawableId;
		}
		
		/**
		 * Must stay within 0..2, because getViewTypeCount reports exactly 3 types and getView
		 * branches on 1 and 2, treating anything else as a plain row.
		 */
		public int getViewTypeId(){
			return 0;
		}

		/**
		 * @param isEnabled the isEnabled to set
		 */
		public void setEnabled(boolean isEnabled) {
			this.mIsEnabled = isEnabled;
		}

		/**
		 * @return the isEnabled
		 */
		public boolean isEnabled() {
			return mIsEnabled;
		}
	}
	
	/**
	 * Row type 1 is an input box whose hint is the resource passed as hint. It shows
	 * mEditableText, which starts as the given text and stores what is typed.
	 */
	public static class EditableOption
	extends Option{
		/**
		 * The current contents of the input box. It starts as the constructor text and is
		 * overwritten on every text change by EditableActionSheetRow's listener.
		 */
		private String mEditableText = null;
		
		/**
		 * The hint resource travels in mText, which is the field EditableActionSheetRow passes to
		 * setHint. All the behaviour flags are false.
		 */
		public EditableOption(final int id,final String text,final int hint){
			super(id,hint,0,0,false,false,false);
			this.mEditableText = text;
		}
		
		public final void setEditableText(final String text){
			this.mEditableText = text;
		}
		
		@Override
		public int getViewTypeId(){
			return 1;
		}
	}
	
	/**
	 * A row with literal title and subtitle strings and an optional data object. If the data is a
	 * MusicObject, its row loads a cover image into the left icon.
	 */
	public static class ObjectSelectionOption
	extends Option{
		private final String mTitle;
		private final String mSubtitle;
		private Object mData;
		
		public ObjectSelectionOption(final int id,final String title,final String subtitle){
			// Text resource ids are 0, so the resource-based text branch in the row clears the
			// title before recycle sets mTitle.
			super(id,0,0,0,false,false,false);
			this.mTitle = title;
			this.mSubtitle = subtitle;
		}
		
		@Override
		public String getFilterField(){
			// The title is the text matched against the filter, so an option with a null title
			// drops out whenever a filter is active.
			return this.mTitle;
		}
		
		@Override
		public int getViewTypeId(){
			return 2;
		}
		
		/**
		 * Returns this so the call can be chained onto construction, as in new
		 * ObjectSelectionOption(id, t, s).setData(obj).
		 */
		public final ObjectSelectionOption setData(Object data){
			this.mData = data;
			
			return this;
		}
		
		public final Object getData(){
			return this.mData;
		}
	}
	
	/**
	 * Called only for enabled options. Return true after changing option state so that the adapter
	 * redraws the rows.
	 */
	public interface OnOptionClickListener{
		boolean onClick(final Option option);
	}
	
	/**
	 * Set through setDelegate and kept in the protected mDelegate for subclasses.
	 */
	public interface Delegate{
		void switchPane(final int id);
		void onDismiss();
	}
	
	/**
	 * The constructor picks a value by indexing values() with the XML attribute's integer, so
	 * reordering these constants changes which footer an existing layout gets. Only NEW and
	 * CANCEL_SAVE produce a footer in loadFooterButtons.
	 */
	protected enum Buttons{
		NONE,
		CANCEL,
		SAVE,
		DELETE,
		NEW,
		CANCEL_SAVE
	}
	
	/**
	 * Child order matters: the header is added first and the content view second, so
	 * getContentView can fetch the content at index 1. The footer, if any, is appended last and
	 * drawn on top.
	 */
	protected final RelativeLayout mContainer;
	protected final ActionSheetAdapter mAdapter;
	protected final LazyListView<?> mListView;
	protected final RelativeLayout mHeaderLayout;
	
	private final FrameLayout mButtonLeft;
	private final ImageView mImageViewLeftIcon;
	private final FrameLayout mButtonRight;
	private final ImageView mImageViewRightIcon;
	private final TextView mTextViewTitle;
	protected TextView mNoResultsTextView;
	
	protected Delegate mDelegate = null;
	
	private ViewGroup mFooterButtonsViewGroup = null;
	private ActionSheetButton mFooterLeftButton = null;
	private ActionSheetButton mFooterRightButton = null;
	
	private OnOptionClickListener mOnOptionClickListener = null;
	
	/**
	 * Passed to addRoundRect as the x radius; the y radius passed there is 0.
	 */
	private final float mRadius = 15;
	/**
	 * Rebuilt on each size change and applied as the clip in dispatchDraw.
	 */
	private final Path mPath = new Path();
	
	/**
	 * Caller-supplied values kept as given and handed back by getParentData; the pane never reads
	 * them.
	 */
	private Object[] mParentData = null;
	
	private Buttons mButtons = Buttons.NONE;
	
	/**
	 * Relies on the constructor's add order, header then content, so that index 1 is whatever
	 * getNewContentView returned.
	 */
	protected final View getContentView(){
		return mContainer.getChildAt(1);
	}
	
	/**
	 * Subclasses can override this to supply another content view. It runs from the superclass
	 * constructor, so an override runs before the subclass's own field initializers and
	 * constructor body. The default returns mListView, which is already built by then.
	 */
	protected View getNewContentView(final Context context){
		return mListView;
	}
	
    public ActionSheetPane(Context context,AttributeSet attrs){
        super(context,attrs);
        
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,R.styleable.ActionSheetPane,0,0);
        // The attribute's integer is used as an ordinal, defaulting to NONE's. For example, 5
        // selects CANCEL_SAVE, and a value outside 0..5 throws ArrayIndexOutOfBoundsException.
        mButtons = Buttons.values()[attributes.getInt(0,mButtons.ordinal())];
        // A null or empty title falls back to the app_name string below.
        String title = attributes.getString(1);
        attributes.recycle();
        
        // The indexes read below refer to positions in this array: 0 is the container background,
        // 4 the header height, 5 the button width, 6 the icon size, 7 the title text size and 8
        // the title colour.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{
        	R.attr.mobile_action_sheet_bkg,
        	R.attr.mobile_action_sheet_divider,
        	R.attr.content_horizontal_margin,
        	R.attr.content_vertical_margin,
        	R.attr.action_sheet_header_height,
        	R.attr.action_sheet_header_button_width,
        	R.attr.action_sheet_header_button_icon_size,
        	R.attr.action_sheet_header_text_size,
        	R.attr.action_sheet_title_text_color,
        });

        // Forces software drawing for this view, because dispatchDraw calls canvas.clipPath, which
        // hardware-accelerated canvases before API 18 do not support.
        APIDependency.setLayerType(this,LAYER_TYPE_SOFTWARE,null);
        
        final int headerButtonWidth = typedArray.getDimensionPixelSize(5,0);
        final int headerButtonHeight = typedArray.getDimensionPixelSize(5,0);
        final int closeButtonSize = typedArray.getDimensionPixelSize(6,0);
        final int headerTextSize = typedArray.getDimensionPixelSize(7,0);
        final int headerTextColor = typedArray.getColor(8,Color.BLACK);
        
        mContainer = new RelativeLayout(context);
        mContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        mContainer.setBackgroundResource(typedArray.getResourceId(0,0));
        
        mHeaderLayout = new RelativeLayout(context);
        mHeaderLayout.setId(R.id.action_sheet_header_view);
        // A missing header-height attribute gives a header of 0 px.
        RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,typedArray.getDimensionPixelSize(4,0));
        mHeaderLayout.setLayoutParams(headerLayoutParams);
        
        // BACK BUTTON
        mButtonLeft = new FrameLayout(context);
        mButtonLeft.setId(R.id.action_sheet_header_left_button);

        mImageViewLeftIcon = new ImageView(context);
        FrameLayout.LayoutParams imageViewBackIconLayoutParams = new FrameLayout.LayoutParams(closeButtonSize,closeButtonSize);
        imageViewBackIconLayoutParams.gravity = Gravity.CENTER;
        mImageViewLeftIcon.setLayoutParams(imageViewBackIconLayoutParams);
        // The icon mirrors the button's pressed and enabled state, so a state-list icon reacts to
        // touches on the whole button frame.
        mImageViewLeftIcon.setDuplicateParentStateEnabled(true);
        
        // INVISIBLE rather than GONE keeps the slot's width, so the title stays between the two
        // slots whether or not a left button is added.
        mButtonLeft.setVisibility(View.INVISIBLE);
        mButtonLeft.addView(mImageViewLeftIcon);
        
        RelativeLayout.LayoutParams leftButtonLayoutParams = new RelativeLayout.LayoutParams(headerButtonWidth,headerButtonHeight);
        leftButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mButtonLeft.setLayoutParams(leftButtonLayoutParams);
        mHeaderLayout.addView(mButtonLeft);
        
        mButtonRight = new FrameLayout(context);
        mButtonRight.setId(R.id.action_sheet_header_right_button);
       
        // Hidden until addRightButton resolves a non-zero icon; as on the left, it still takes up
        // its slot width.
        mButtonRight.setVisibility(View.INVISIBLE);
        mImageViewRightIcon = new ImageView(context);
        FrameLayout.LayoutParams imageViewCloseIconLayoutParams = new FrameLayout.LayoutParams(closeButtonSize,closeButtonSize);
        imageViewCloseIconLayoutParams.gravity = Gravity.CENTER;
        mImageViewRightIcon.setLayoutParams(imageViewCloseIconLayoutParams);
        mImageViewRightIcon.setDuplicateParentStateEnabled(true);
        mButtonRight.addView(mImageViewRightIcon);
        
        RelativeLayout.LayoutParams rightButtonLayoutParams = new RelativeLayout.LayoutParams(headerButtonWidth,headerButtonHeight);
        rightButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mButtonRight.setLayoutParams(rightButtonLayoutParams);
        mHeaderLayout.addView(mButtonRight);
        
        mTextViewTitle = new TextView(context);
        mTextViewTitle.setId(R.id.action_sheet_text_view_title);
        mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,headerTextSize);
        mTextViewTitle.setTextColor(headerTextColor);
        if(title != null && title.length() > 0){
        	mTextViewTitle.setText(title);
        }else{
        	mTextViewTitle.setText(R.string.app_name);
        }
        mTextViewTitle.setGravity(Gravity.CENTER);
        mTextViewTitle.setLines(1);
        mTextViewTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        
        RelativeLayout.LayoutParams textViewTitleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        textViewTitleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textViewTitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Together with LEFT_OF, this confines the title to the space between the two button
        // slots, and Gravity.CENTER centres the text there.
        textViewTitleLayoutParams.addRule(RelativeLayout.RIGHT_OF,mButtonLeft.getId());
        textViewTitleLayoutParams.addRule(RelativeLayout.LEFT_OF,mButtonRight.getId());
        mTextViewTitle.setLayoutParams(textViewTitleLayoutParams);
        mHeaderLayout.addView(mTextViewTitle);
        
        mAdapter = new ActionSheetAdapter(context);
        mListView = new LazyListView<Object>(context);
        mListView.setState(PullToFilterListView.State.PULL_TO_FILTER);
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        // A transparent selector, so the list adds no highlight of its own; the rows draw their
        // own state backgrounds.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setDrawSelectorOnTop(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				// Without a listener, taps do nothing. getItem resolves the position in the
				// filtered list, not the full option list.
				if(mOnOptionClickListener != null){
					Option option = (Option)mAdapter.getItem(position);
					if(option.isEnabled()){
						// Redraws only when the listener returns true, so rows re-read selection,
						// toggle and enabled state.
						if(mOnOptionClickListener.onClick(option)){
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
        
        // Layout-editor previews render the list without the adapter.
        if(!this.isInEditMode()){
        	mListView.setAdapter(mAdapter);
        }
        
        mContainer.addView(mHeaderLayout);

        // Read as a separate array so that the footer height can set the content view's bottom
        // margin.
        TypedArray footerTypedArray = context.obtainStyledAttributes(new int[]{
    		R.attr.action_sheet_footer_height,
        });
        
        View contentView = getNewContentView(context);
        RelativeLayout.LayoutParams lazyListViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // Pinned below the header and to the bottom, so the list fills the space between them and
        // wraps its content.
        lazyListViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lazyListViewLayoutParams.addRule(RelativeLayout.BELOW,mHeaderLayout.getId());
       
        // leave room at the bottom for the footer buttons
        lazyListViewLayoutParams.setMargins(
    		lazyListViewLayoutParams.leftMargin,
    		lazyListViewLayoutParams.topMargin,
    		lazyListViewLayoutParams.rightMargin,
    		footerTypedArray.getDimensionPixelSize(0,0)
        );
        
        contentView.setLayoutParams(lazyListViewLayoutParams);
        // Added second, at index 1, which getContentView depends on.
        mContainer.addView(contentView);
        
        this.addView(mContainer);
        
        typedArray.recycle();
        footerTypedArray.recycle();

        // Runs last, so any footer is appended after the header and the content view and sits at
        // the bottom above the reserved margin.
        loadFooterButtons(context,mButtons);
    }
    
    @Override
    protected void onSizeChanged(int width,int height,int oldw,int oldh){
    	super.onSizeChanged(width,height,oldw,oldh);
    	mPath.reset();
    	mPath.addRoundRect(
    		new RectF(
    			this.getPaddingLeft(),
    			this.getPaddingTop(),
    			width - this.getPaddingRight(),
    			height - this.getPaddingBottom()
    		),
    		mRadius,
    		0,
    		Path.Direction.CW
    	);
    }

    @Override
    protected void dispatchDraw(Canvas canvas){
        // Every child, header and footer included, is clipped to mPath before it is drawn.
        canvas.clipPath(mPath);
        super.dispatchDraw(canvas);
    }

    public final void setTitle(final String str){
        mTextViewTitle.setText(str);
    }

    /**
     * The adapter refilters asynchronously, so notifyDataSetChanged here redraws with the previous
     * filtered list; the new options appear when the filter task finishes. The list background
     * comes from the odd-row drawable's background resource.
     */
    public final void setOptions(final Option[] options){
        mAdapter.setOptions(options);
        mAdapter.notifyDataSetChanged();
        mListView.setBackgroundResource(mAdapter.mOddRowBackgroundDrawable.mResources.mBackgroundResourceId);
    }

    /**
     * Returns the adapter's own filtered list, not a copy. That list is cleared and refilled each
     * time a filter task completes, and it may not yet hold options just passed to setOptions.
     */
    public final ArrayList<Option> getOptions(){
        return mAdapter.mFilteredOptions;
    }

    /**
     * Resolves a theme attribute to a drawable. If it resolves to 0, the button stays invisible
     * but still gets the listener. A click calls the listener first and then disables the list's
     * input filter.
     */
    public final void addRightButton(final int rightIconAttribute, final OnClickListener listener){
        TypedArray typedArray = mImageViewRightIcon.getContext().obtainStyledAttributes(new int[]{rightIconAttribute});
        int resourceId = typedArray.getResourceId(0,0);
        
        if(resourceId != 0) {
            mImageViewRightIcon.setImageResource(resourceId);
        }
        
        mButtonRight.setVisibility(resourceId == 0 ? View.INVISIBLE : View.VISIBLE);
        
        typedArray.recycle();
        
        mButtonRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(android.view.View view){
				listener.onButtonClicked();
				if		(mListView != null){
					mListView.disableInputFilter();
				}
			}
		});
    }
    
    /**
     * Same as addRightButton, but for the left slot, and a click does not touch the input filter.
     */
    public final void addLeftButton(final int backIconAttribute,final OnClickListener listener){
    	TypedArray typedArray = mImageViewLeftIcon.getContext().obtainStyledAttributes(new int[]{backIconAttribute});
    	int resourceId = typedArray.getResourceId(0,0);
    	
    	if(resourceId != 0) {
    		mImageViewLeftIcon.setImageResource(resourceId);
    	}
    	
    	mButtonLeft.setVisibility(resourceId == 0 ? View.INVISIBLE : View.VISIBLE);
    	
    	typedArray.recycle();
    	
    	mButtonLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(android.view.View view){
				listener.onButtonClicked();
			}
		});
    }
    
    public void setOnOptionClickListener(final OnOptionClickListener listener){
    	this.mOnOptionClickListener = listener;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int targetWidth = width;
        int targetHeight;
        
        if(targetWidth > height){
        	targetHeight = height / 4;
        }else{
        	targetHeight = (int) (targetWidth / 2.5);
        }
        
        // Rounds odd values up to the next even number, e.g. 271 becomes 272.
        if(targetHeight % 2 != 0){
        	targetHeight++;
        }
        
        targetHeight = height - targetHeight;
        // The container is measured to exactly the size this pane reports, so the header, list and
        // footer share the reduced height.
        measureChild(mContainer,MeasureSpec.makeMeasureSpec(targetWidth,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(targetHeight,MeasureSpec.EXACTLY));
        setMeasuredDimension(targetWidth,targetHeight);
    }
    
    protected final void setTitle(final int titleResource){
        mTextViewTitle.setText(titleResource);
    }
    
    /**
     * Turns on the list's filter input box and passes the watcher to it. The boolean goes to
     * setFiltering, and the returned box lets subclasses work with the input directly.
     */
    protected final EditText setFilterEnabled(TextWatcher textwatcher, boolean showInputBoxAtBeginning){
        EditText inputBox = mListView.enableInputFilter(textwatcher);
        mListView.setFiltering(showInputBoxAtBeginning);
        return inputBox;
    }
    
    /**
     * Clears the footer references first, so that for types without a footer the
     * setFooter*Properties methods become no-ops. mButtons is updated only when a footer view was
     * actually created and added to mContainer.
     */
    protected final void loadFooterButtons(final Context context,Buttons type){
		mFooterButtonsViewGroup = null;
		mFooterLeftButton = null;
		mFooterRightButton = null;
    	switch(type){
	    	case NEW:
	    		// NEW inflates a one-button footer and uses only the left button, whose label is
	    		// set later through setFooterLeftButtonProperties.
	    		mFooterButtonsViewGroup = (ViewGroup)LayoutInflater.from(context).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.ACTION_SHEET_FOOTER_PANEL_WITH_ONE_BUTTON),null);
	    		mFooterLeftButton = (ActionSheetButton)mFooterButtonsViewGroup.findViewById(R.id.action_sheet_button_left);
	    		mFooterLeftButton.setTextColorByAttrId(R.attr.action_sheet_button_text_color,R.attr.action_sheet_button_text_disabled_color);
	        	break;
	    	
	    	// CANCEL_SAVE fills both buttons with default labels. The right button uses the
	    	// highlighted text colours.
	    	case CANCEL_SAVE:
	    		mFooterButtonsViewGroup = (ViewGroup)LayoutInflater.from(context).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.ACTION_SHEET_FOOTER_PANEL_WITH_TWO_BUTTONS),null);
	    		
	    		mFooterLeftButton = (ActionSheetButton)mFooterButtonsViewGroup.findViewById(R.id.action_sheet_button_left);
	    		mFooterLeftButton.setTextColorByAttrId(R.attr.action_sheet_button_text_color,R.attr.action_sheet_button_text_disabled_color);
	    		mFooterLeftButton.setText(R.string.lbl_btn_cancel);
	    		
	    		mFooterRightButton = (ActionSheetButton)mFooterButtonsViewGroup.findViewById(R.id.action_sheet_button_right);
	    		mFooterRightButton.setTextColorByAttrId(R.attr.action_sheet_button_text_highlighted_color,R.attr.action_sheet_button_text_highlighted_disabled_color);
	    		mFooterRightButton.setText(R.string.lbl_btn_save);
	        	break;
	    	
	    	default:
	    		
	    		break;
    	}
    	
    	// Anchors the footer to the container's bottom, inside the strip that the content view's
    	// bottom margin leaves free.
    	if(mFooterButtonsViewGroup != null){
    		mFooterButtonsViewGroup.setId(R.id.action_sheet_buttons_view);
    		RelativeLayout.LayoutParams buttonViewGroupLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    		buttonViewGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		mFooterButtonsViewGroup.setLayoutParams(buttonViewGroupLayoutParams);
    		mContainer.addView(mFooterButtonsViewGroup);
    		mButtons = type;
    	}
    }
    
    /**
     * Does nothing when the current footer has no left button. Otherwise it replaces the label and
     * the click handler, and the handler reports the given id.
     */
    public final void setFooterLeftButtonProperties(final int id,final int titleResource,final OnFooterButtonClickListener listener){
    	if(mFooterLeftButton != null){
	    	mFooterLeftButton.setText(titleResource);
	    	mFooterLeftButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					listener.onButtonClicked(id);
				}
			});
    	}
    }
    
    /**
     * Does nothing unless a CANCEL_SAVE footer is loaded, since only that footer sets
     * mFooterRightButton.
     */
    public final void setFooterRightButtonProperties(final int id,final int titleResource,final OnFooterButtonClickListener listener){
    	if(mFooterRightButton != null){
	    	mFooterRightButton.setText(titleResource);
	    	mFooterRightButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					listener.onButtonClicked(id);
				}
			});
    	}
    }
    
    public final void setDelegate(final Delegate delegate){
    	mDelegate = delegate;
    }
    
    /**
     * Stores the varargs array as passed; a call with no arguments stores an empty array.
     */
    public final void setParentData(final Object... parentData){
    	mParentData = parentData;
    }
    
    public final Object[] getParentData(){
    	return mParentData;
    }
    
    public final ActionSheetAdapter getAdapter(){
    	return mAdapter;
    }
    
	/**
	 * Keeps every option in mOptions and the currently visible subset in mFilteredOptions.
	 * Counting, item lookup and view types all go through the filtered list, which only changes in
	 * onPostExecute on the main thread.
	 */
	protected static class ActionSheetAdapter
	extends BaseAdapter{
		private ArrayList<Option> mOptions = new ArrayList<Option>();
		private ArrayList<Option> mFilteredOptions = new ArrayList<Option>();
		
		private int mNumberOfViewTypes = 1;
		/**
		 * The filter text last set; null or empty keeps every option.
		 */
		private String mCurrentFilter = null;
		/**
		 * The filter run still pending, or null once one has published its result.
		 */
		private FilterAsyncTask mFilterAsyncTask = null;
		
		protected FilterCallback mFilterCallback = null;
		
		/**
		 * False by default, in which case any filter text is ignored and every option is kept.
		 */
		protected boolean mCanFilter = false;
		
		private final int mDividerResourceId;
		private final int mDividerHeight;
		
		private final StateListDrawableDefinitions.ListRowBackgroundDrawable mEvenRowBackgroundDrawable;
		private final StateListDrawableDefinitions.ListRowBackgroundDrawable mOddRowBackgroundDrawable;
		
		public void setFilterCallback(final FilterCallback filterCallback){
			this.mFilterCallback = filterCallback;
		}
		
		public void setCanFilter(final boolean canFilter){
			this.mCanFilter = canFilter;
		}
		
		/**
		 * Reads the divider drawable and height once; getView hands them to each newly created
		 * plain or object-selection row.
		 */
		public ActionSheetAdapter(final Context context){
			TypedArray typedArray = context.obtainStyledAttributes(new int[]{
				R.attr.mobile_list_divider,
				R.attr.list_view_row_divider_height,
			});
			
			mDividerResourceId = typedArray.getResourceId(0,0);
			mDividerHeight = typedArray.getDimensionPixelSize(1,0);
			
			mEvenRowBackgroundDrawable = new StateListDrawableDefinitions.ListRowBackgroundDrawable(context,StateListDrawableDefinitions.ItemStateListDrawable.Parity.EVEN);
			mOddRowBackgroundDrawable = new StateListDrawableDefinitions.ListRowBackgroundDrawable(context,StateListDrawableDefinitions.ItemStateListDrawable.Parity.ODD);
			
			typedArray.recycle();
		}
		
	    /**
	     * Replaces the full list, treating null as empty, and starts a new filter run with the
	     * current filter. The visible list catches up only when that run completes.
	     */
	    public final void setOptions(final Option[] options){
	        mOptions.clear();
	        if(options != null){
	            Collections.addAll(mOptions,options);
	        }
	        applyFilter();
	        mNumberOfViewTypes = 0;
	        if(mOptions.size() > 0){
	        	// one view type per kind of option present
	        	int[] counts = new int[3];
	            for(Option option : mOptions){
	                // The subclasses are tested before the base type because every option is an
	                // Option. For example, two plain options and one EditableOption give counts
	                // {2,1,0}, so two kinds are present.
	                if		(option instanceof ObjectSelectionOption){
	                	++counts[2];
	                }else if(option instanceof EditableOption){
	                	++counts[1];
	                }else if(option instanceof Option){
	                	++counts[0];
	                }
	            }
	            
	            this.mNumberOfViewTypes = (counts[0] > 0 ? 1 : 0);
	            this.mNumberOfViewTypes = this.mNumberOfViewTypes + (counts[1] > 0 ? 1 : 0);
	            this.mNumberOfViewTypes = this.mNumberOfViewTypes + (counts[2] > 0 ? 1 : 0);
	        }
	    }
	    
	    public final void setFilter(final String filter){
	        this.mCurrentFilter = filter;
	        applyFilter();
	    }

	    /**
	     * Cancels any run still pending. A cancelled AsyncTask skips onPostExecute, so only the
	     * latest run publishes. AsyncTask.execute must be called on the main thread.
	     */
	    public final void applyFilter(){
	       	if(mFilterAsyncTask != null){
	    		mFilterAsyncTask.cancel(true);
	       	}
	       	
	    	mFilterAsyncTask = new FilterAsyncTask();
	    	// Always passes exactly one parameter, which may be null.
	    	mFilterAsyncTask.execute(mCurrentFilter);
	    }
	    
	    public interface FilterCallback{
	    	void onFilterEndedWithResults(final int numberOfResultsAfterFiltering);
	    }
	    
	    /**
	     * Builds the result into its own list on a background thread while reading mOptions, then
	     * copies it into mFilteredOptions on the main thread.
	     */
	    private class FilterAsyncTask
	    extends AsyncTask<String,Void,Void>{
	    	private final ArrayList<Option> mFilteredResult = new ArrayList<Option>();
	    	
			@Override
			protected Void doInBackground(final String... params){
				// With no parameter, the result stays empty and publishing clears the visible
				// list.
				if(params.length != 0){
					final String filter = params[0];
					try{
			    		mFilteredResult.clear();
			    		
			        	// Filters only when the text is non-empty and mCanFilter is set. Options
			        	// with a null filter field, such as plain and editable options, are
			        	// dropped, and the rest are kept when Formatter.shouldFilterOut returns
			        	// false.
			        	if(filter != null && filter.length() > 0 && mCanFilter){
							for(final Option option : mOptions){
								if(option.getFilterField() != null){
									if(!Formatter.shouldFilterOut(option.getFilterField(),filter,true)){
										mFilteredResult.add(option);
									}
								}
							}
			        	}else{
			        		mFilteredResult.addAll(mOptions);
			        	}
					}catch(final ConcurrentModificationException e){
						
					}
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(final Void v){
				// Publishes the result, reports the new count to the callback, clears the task
				// reference, and then redraws.
				mFilteredOptions.clear();
				mFilteredOptions.addAll(mFilteredResult);
				if(mFilterCallback != null){
					mFilterCallback.onFilterEndedWithResults(mFilteredOptions.size());
				}
				
	    		// Cleared so that the next applyFilter does not try to cancel a task that has
	    		// already finished.
	    		mFilterAsyncTask = null;
				notifyDataSetChanged();
			}
	    }

	    @Override
	    public int getCount(){
	        return mFilteredOptions != null ? mFilteredOptions.size() : 0;
	    }

	    @Override
	    public Object getItem(int position){
	        // Returns null for a position at or past the end, e.g. position 3 with 3 visible
	        // options.
	        return mFilteredOptions.size() <= position ? null : mFilteredOptions.get(position);
	    }

	    @Override
	    public long getItemId(int position){
	        // Unlike getItem, this throws IndexOutOfBoundsException for a position past the end.
	        return mFilteredOptions.get(position).mId;
	    }

	    @Override
	    public View getView(int position,View convertView,android.view.ViewGroup parent){
	        View v;
	        int viewType = getItemViewType(position);
	        ActionSheetRow actionSheetRow;
	        if(viewType == 1){
	        	if(convertView == null){
	        		actionSheetRow = new EditableActionSheetRow(parent.getContext());
	        	}else{
	        		actionSheetRow = (EditableActionSheetRow)convertView.getTag();
	        	}
	        }else if(viewType == 2){
	            if(convertView == null){
	            	actionSheetRow = new ObjectSelectionActionSheetRow(parent.getContext());
	            	((ObjectSelectionActionSheetRow)actionSheetRow).setupDividers(mDividerHeight,mDividerResourceId);
	            }else{
	            	actionSheetRow = (ObjectSelectionActionSheetRow)convertView.getTag();
	            }
	        }else{
	            if(convertView == null){
	            	actionSheetRow = new NonEditableActionSheetRow(parent.getContext());
	            	((NonEditableActionSheetRow)actionSheetRow).setupDividers(mDividerHeight,mDividerResourceId);
	            }else{
	            	actionSheetRow = (NonEditableActionSheetRow)convertView.getTag();
	            }
	        }
	        
	        v = actionSheetRow.mView;
	        
	        // The visible count is passed on so that rows can tell which one is last when setting
	        // dividers.
	        return actionSheetRow.recycle(parent.getContext(),position,getCount(),(Option)getItem(position));
	    }

	    @Override
	    public int getViewTypeCount(){
	        // Covers every row type id, 0..2. The list reads this only when the adapter is set.
	        return 3;
	    }

	    @Override
	    public int getItemViewType(int position){
	        // Delegates to the option, so subclasses choose their row layout; the value must be in
	        // 0..2.
	        return mFilteredOptions.get(position).getViewTypeId();
	    }
	    
	    /**
	     * A row holder that inflates its layout and tags the root with itself so getView can
	     * recover it. mContent is the view that receives the alternating background.
	     */
	    private static abstract class ActionSheetRow{
			protected final View mView;
			protected final View mContent;

			protected final Drawable mEvenRowBackgroundDrawable;
			protected final Drawable mOddRowBackgroundDrawable;
			
			public ActionSheetRow(final Context context,final int layoutResource,final int contentViewResource){
		        mView = LayoutInflater.from(context).inflate(layoutResource,null);
		        mView.setTag(this);
		        
		        mContent = mView.findViewById(contentViewResource);
		        
		        // Abstract calls made during construction. The implementations use only the
		        // context argument, because subclass fields are not assigned yet.
		        mEvenRowBackgroundDrawable = getNewEvenRowBackgroundDrawable(context); 
		        mOddRowBackgroundDrawable = getNewOddBackgroundDrawable(context);
			}
			
			/**
			 * The background goes on the content view, not on the root view.
			 */
			protected final void setBackgroundDrawable(final Drawable backgroundDrawable){
	        	APIDependency.setBackgroundDrawable(mContent,backgroundDrawable);
	        }
	        
			protected abstract Drawable getNewEvenRowBackgroundDrawable(final Context context);
			protected abstract Drawable getNewOddBackgroundDrawable(final Context context);
			
			public abstract View recycle(final Context context,final int position,final int totalNumberOfOptions,final Option option);
		}
	    
		/**
		 * Row for view type 0: a title, optional left and right icons, two dividers and a hidden
		 * switch.
		 */
		private static class NonEditableActionSheetRow
		extends ActionSheetRow{
			protected final TextView mTextView;
			private final ImageView mImageViewLeftIcon;
			private final ImageView mImageViewRightIcon;
			private final View mViewTopDivider;
			private final View mViewBottomDivider;
			private final int mContentHorizontalMargin;
	        private final SwitchButton mSwitchButton;
	        
			public NonEditableActionSheetRow(final Context context){
				super(context,AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.ACTION_SHEET_LIST_ROW_MEDIUM),R.id.relative_layout_content);
				
		        TypedArray typedArray = context.obtainStyledAttributes(new int[]{
	        		R.attr.content_horizontal_margin,
		        });
		        
		        mImageViewLeftIcon = (ImageView)mView.findViewById(R.id.image_view_left_icon);
		        mImageViewRightIcon = (ImageView)mView.findViewById(R.id.image_view_right_icon);
		        
		        mTextView = (TextView)mView.findViewById(R.id.text_view_title);
		        mTextView.setDuplicateParentStateEnabled(true);
		        
		        mViewTopDivider = (View)mView.findViewById(R.id.view_top_divider);
		        mViewBottomDivider = (View)mView.findViewById(R.id.view_bottom_divider);
		        
		        mContentHorizontalMargin = typedArray.getDimensionPixelSize(0,0);
		        
		        mSwitchButton = (SwitchButton)mView.findViewById(R.id.switch_button);
		        mSwitchButton.setVisibility(View.GONE);
		        
		        typedArray.recycle();
		        
		        // Starts with both icon containers GONE and the title padded on both sides.
		        setLeftIcon(0);
		        setRightIcon(0);
			}
	        
	        /**
	         * Called once, when getView creates the row; the divider views keep these settings
	         * through reuse.
	         */
	        public final void setupDividers(final int height,final int backgroundResourceId){
	        	setupDivider(mViewTopDivider,height,backgroundResourceId);
	        	setupDivider(mViewBottomDivider,height,backgroundResourceId);
	        }
			
	        /**
	         * Shows or hides the icon's parent container. With an icon, the title's left padding
	         * is 0, since the icon takes that space; without one, it gets the content margin. The
	         * right padding is left as it is.
	         */
	        public final void setLeftIcon(final int leftIconResource){
		        if(leftIconResource != 0){
		        	((ViewGroup)mImageViewLeftIcon.getParent()).setVisibility(View.VISIBLE);
		        	mImageViewLeftIcon.setImageResource(leftIconResource);
		        	mTextView.setPadding(0,0,mTextView.getPaddingRight(),0);
		        }else{
		        	((ViewGroup)mImageViewLeftIcon.getParent()).setVisibility(View.GONE);
		        	mTextView.setPadding(mContentHorizontalMargin,0,mTextView.getPaddingRight(),0);
		        }
	        }
	        
	        /**
	         * Only the icon's visibility depends on the argument. Both branches keep the left
	         * padding and set the right padding to the content margin.
	         */
	        public final void setRightIcon(final int rightIconResource){
		        if(rightIconResource != 0){
		        	((ViewGroup)mImageViewRightIcon.getParent()).setVisibility(View.VISIBLE);
		        	mImageViewRightIcon.setImageResource(rightIconResource);
		        	mTextView.setPadding(mTextView.getPaddingLeft(),0,mContentHorizontalMargin,0);
		        }else{
		        	((ViewGroup)mImageViewRightIcon.getParent()).setVisibility(View.GONE);
		        	mTextView.setPadding(mTextView.getPaddingLeft(),0,mContentHorizontalMargin,0);
		        }
	        }
	        
	        /**
	         * Edits the LayoutParams the view got from inflation, so it needs the divider to come
	         * from the inflated layout.
	         */
	        private final void setupDivider(final View view,final int height,final int backgroundResourceId){
	        	view.getLayoutParams().height = height;
	        	view.setBackgroundResource(backgroundResourceId);
	        }
			
			@Override
			protected Drawable getNewEvenRowBackgroundDrawable(final Context context){
				return new StateListDrawableDefinitions.ListRowBackgroundDrawable(context,StateListDrawableDefinitions.ItemStateListDrawable.Parity.EVEN);
			}

			@Override
			protected Drawable getNewOddBackgroundDrawable(final Context context){
				return new StateListDrawableDefinitions.ListRowBackgroundDrawable(context,StateListDrawableDefinitions.ItemStateListDrawable.Parity.ODD);
			}

			@Override
			public View recycle(final Context context,final int position,final int totalNumberOfOptions,final Option option){
				// Selected options show mSelectedText when set; an mText of 0 leaves the title empty.
				if(option.mSelected && option.mSelectedText != 0){
					mTextView.setText(option.mSelectedText);
				}else if(option.mText != 0){
		        	mTextView.setText(option.mText);
		        }else{
		        	mTextView.setText(null);
		        }
		        
		        // The right icon and its container mirror the row's state, so state-list icons
		        // react when the row is pressed.
		        mImageViewRightIcon.setDuplicateParentStateEnabled(true);
		        ((ViewGroup)mImageViewRightIcon.getParent()).setDuplicateParentStateEnabled(true);
				
				// Positions 1, 3, 5 and so on get the EVEN drawable, and positions 0, 2, 4 and so
				// on get the ODD one.
				if(position % 2 != 0){
					setBackgroundDrawable(mEvenRowBackgroundDrawable);
				}else{
					setBackgroundDrawable(mOddRowBackgroundDrawable);
				}
				
				mViewTopDivider.setVisibility(position < totalNumberOfOptions ? View.VISIBLE : View.GONE);
				// Only the last row shows a bottom divider; with 4 options, that is position 3.
				mViewBottomDivider.setVisibility(position == totalNumberOfOptions - 1 ? View.VISIBLE : View.GONE);
				
				this.setLeftIcon(option.mLeftIconDrawableId);
				this.setRightIcon(option.mRightIconDrawableId);
				// The switch is shown only for toggle options, and its state is set only while it
				// is visible.
				mSwitchButton.setVisibility(option.mIsToggle ? View.VISIBLE : View.GONE);
				
				if(mSwitchButton.getVisibility() == View.VISIBLE){
					mSwitchButton.setState(option.mToggleValue);
				}
				
				// The root and the title both take the option's enabled flag, and the text colour
				// below follows the same flag.
				mView.setEnabled(option.isEnabled());
				mTextView.setEnabled(option.isEnabled());
				
				// Both colours are read from the theme on every bind, defaulting to black when an
				// attribute is missing.
				TypedArray typedArray = context.obtainStyledAttributes(new int[]{
						R.attr.action_sheet_list_item_text_color,
						R.attr.action_sheet_list_item_text_color_disabled_color,
				});
				
				int color = option.isEnabled() ? typedArray.getColor(0,Color.BLACK) : typedArray.getColor(1,Color.BLACK);
				mTextView.setTextColor(color);
				typedArray.recycle();
				
				return mView;
			}
			
		}
		
		/**
		 * Row for view type 1: an input box serves as both layout and content view, so the
		 * alternating background is set on the input box itself.
		 */
		private static class EditableActionSheetRow
		extends ActionSheetRow{
			private final InputBox mInputBox;
			
			public EditableActionSheetRow(final Context context){
				super(context,AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.ACTION_SHEET_LIST_ROW_EDITABLE_MEDIUM),R.id.input_box);
				mInputBox = (InputBox)mView.findViewById(R.id.input_box);
				
				TypedArray typedArray = context.obtainStyledAttributes(new int[]{
					R.attr.mg_selector_ibbic_mobile_login_input_delete_icon,
				});
				
				mInputBox.setIcon(R.attr.asic_mobile_action_sheet_search_icon,R.drawable.asic_mobile_action_sheet_search_icon_24_24,false);
				mInputBox.setRightButtonsIcons(typedArray.getResourceId(0,0),0,null);
				mInputBox.requestInputFocus(false);
				mInputBox.setRightButtonVisibility(true);
				mInputBox.setFakeFocusEnabled(true);
				
				// The option being edited comes from the box's tag, which recycle sets. Before the
				// first bind the tag is null and typed text is dropped.
				mInputBox.setOnTextChangedListener(new InputBox.OnTextChangedListener(){
					@Override
					public void onTextChanged(String text){
						EditableOption option = (EditableOption)mInputBox.getTag();
						
						if(option != null){
							option.setEditableText(text);
						}
					}
				});
				
				typedArray.recycle();
			}
			
			@Override
			protected Drawable getNewEvenRowBackgroundDrawable(final Context context){
				return new StateListDrawableDefinitions.ListEditableRowBackgroundDrawable(context,StateListDrawableDefinitions.ItemStateListDrawable.Parity.EVEN);
			}
	
			@Override
			protected Drawable getNewOddBackgroundDrawable(final Context context){
				return new StateListDrawableDefinitions.ListEditableRowBackgroundDrawable(context,StateListDrawableDefinitions.ItemStateListDrawable.Parity.ODD);
			}
	
			@Override
			public View recycle(final Context context,final int position,final int totalNumberOfOptions,final Option option){
				if(position % 2 != 0){
					setBackgroundDrawable(mEvenRowBackgroundDrawable);
				}else{
					setBackgroundDrawable(mOddRowBackgroundDrawable);
				}
				
				// The hint resource is in mText, placed there by EditableOption's constructor. The
				// tag is set before setText, so any text-change callback raised while the text is
				// set writes into the option being bound.
				mInputBox.setHint(option.mText);
				mInputBox.setTag(option);
				mInputBox.setText(((EditableOption)option).mEditableText);
				
				// Always enabled, whatever the option's own enabled flag is.
				mView.setEnabled(true);
				
				return mView;
			}
		}
		
		/**
		 * Row for view type 2: title and subtitle strings, a CachedImageView on the left, and the
		 * same dividers and switch as plain rows.
		 */
		private static class ObjectSelectionActionSheetRow
		extends ActionSheetRow{
			protected final TextView mTextView;
			protected final TextView mTextViewSubtitle;
			
			private final CachedImageView mImageViewLeftIcon;
			private final ImageView mImageViewRightIcon;
			private final View mViewTopDivider;
			private final View mViewBottomDivider;
			private final int mContentHorizontalMargin;
			private final SwitchButton mSwitchButton;
			
			public ObjectSelectionActionSheetRow(final Context context){
				super(context,AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.ACTION_SHEET_LIST_ROW_SUBTITLE_MEDIUM),R.id.relative_layout_content);
				
				TypedArray typedArray = context.obtainStyledAttributes(new int[]{
					R.attr.content_horizontal_margin,
				});
				
				mImageViewLeftIcon = (CachedImageView)mView.findViewById(R.id.image_view_left_icon);
		        mImageViewRightIcon = (ImageView)mView.findViewById(R.id.image_view_right_icon);
		        
		        mTextView = (TextView)mView.findViewById(R.id.text_view_title);
		        mTextView.setDuplicateParentStateEnabled(true);
		        
		        mTextViewSubtitle = (TextView)mView.findViewById(R.id.text_view_subtitle);
		        mTextViewSubtitle.setDuplicateParentStateEnabled(true);

		        mViewTopDivider = (View)mView.findViewById(R.id.view_top_divider);
		        mViewBottomDivider = (View)mView.findViewById(R.id.view_bottom_divider);
		        
		        mContentHorizontalMargin = typedArray.getDimensionPixelSize(0,0);
		        
		        mSwitchButton = (SwitchButton)mView.findViewById(R.id.switch_button);
		        mSwitchButton.setVisibility(View.GONE);
		        
				typedArray.recycle();
				
		        setLeftIcon(false);
		        setRightIcon(0);
			}
			
			public final void setupDividers(final int height,final int backgroundResourceId){
	        	setupDivider(mViewTopDivider,height,backgroundResourceId);
	        	setupDivider(mViewBottomDivider,height,backgroundResourceId);
	        }
			
	        /**
	         * Only toggles the left icon container. Both title lines always get the content margin
	         * as their left padding.
	         */
	        public final void setLeftIcon(final boolean show){
		        if(show){
		        	((ViewGroup)mImageViewLeftIcon.getParent()).setVisibility(View.VISIBLE);
		        }else{
		        	((ViewGroup)mImageViewLeftIcon.getParent()).setVisibility(View.GONE);
		        }
		        
	        	mTextView.setPadding(mContentHorizontalMargin,0,mTextView.getPaddingRight(),0);
	        	mTextViewSubtitle.setPadding(mContentHorizontalMargin,0,mTextView.getPaddingRight(),0);
	        }
	        
	        /**
	         * Only the icon's visibility depends on the argument. Both branches keep the title's
	         * left padding and set the right padding to the content margin on both lines.
	         */
	        public final void setRightIcon(final int rightIconResource){
		        if(rightIconResource != 0){
		        	((ViewGroup)mImageViewRightIcon.getParent()).setVisibility(View.VISIBLE);
		        	mImageViewRightIcon.setImageResource(rightIconResource);
		        	mTextView.setPadding(mTextView.getPaddingLeft(),0,mContentHorizontalMargin,0);
		        	mTextViewSubtitle.setPadding(mTextView.getPaddingLeft(),0,mContentHorizontalMargin,0);
		        }else{
		        	((ViewGroup)mImageViewRightIcon.getParent()).setVisibility(View.GONE);
		        	mTextView.setPadding(mTextView.getPaddingLeft(),0,mContentHorizontalMargin,0);
		        	mTextViewSubtitle.setPadding(mTextView.getPaddingLeft(),0,mContentHorizontalMargin,0);
		        }
	        }
				
	        private final void setupDivider(final View view,final int height,final int backgroundResourceId){
	        	view.getLayoutParams().height = height;
	        	view.setBackgroundResource(backgroundResourceId);
	        }
			
			@Override
			protected Drawable getNewEvenRowBackgroundDrawable(final Context context){
				return new StateListDrawableDefinitions.ListRowBackgroundDrawable(context,StateListDrawableDefinitions.ItemStateListDrawable.Parity.EVEN);
			}

			@Override
			protected Drawable getNewOddBackgroundDrawable(final Context context){
				return new StateListDrawableDefinitions.ListRowBackgroundDrawable(context,StateListDrawableDefinitions.ItemStateListDrawable.Parity.ODD);
			}

			@Override
			public View recycle(final Context context,final int position,final int totalNumberOfOptions,final Option option){
				// For ObjectSelectionOption, mText is 0, so this step clears the title, and the
				// literal mTitle set further down replaces it.
				if(option.mSelected && option.mSelectedText != 0){
					mTextView.setText(option.mSelectedText);
				}else if(option.mText != 0){
		        	mTextView.setText(option.mText);
		        }else{
		        	mTextView.setText(null);
		        }
				
				if(position % 2 != 0){
					setBackgroundDrawable(mEvenRowBackgroundDrawable);
				}else{
					setBackgroundDrawable(mOddRowBackgroundDrawable);
				}
				
				mViewTopDivider.setVisibility(position < totalNumberOfOptions ? View.VISIBLE : View.GONE);
				mViewBottomDivider.setVisibility(position == totalNumberOfOptions - 1 ? View.VISIBLE : View.GONE);
				
				// The left icon container is shown for every object-selection row, whether or not
				// the option carries data.
				this.setLeftIcon(true);
				this.setRightIcon(option.mRightIconDrawableId);
				mSwitchButton.setVisibility(option.mIsToggle ? View.VISIBLE : View.GONE);
				
				if(mSwitchButton.getVisibility() == View.VISIBLE){
					mSwitchButton.setState(option.mToggleValue);
				}
				
				mView.setEnabled(option.isEnabled());
				mTextView.setEnabled(option.isEnabled());
				
				TypedArray typedArray = context.obtainStyledAttributes(new int[]{
						R.attr.action_sheet_list_item_text_color,
						R.attr.action_sheet_list_item_text_color_disabled_color,
				});
				
				int color = option.isEnabled() ? typedArray.getColor(0,Color.BLACK) : typedArray.getColor(1,Color.BLACK);
				mTextView.setTextColor(color);
				
				// In this code only ObjectSelectionOption returns view type 2, so every option
				// bound to this row is one.
				final ObjectSelectionOption OSOption = (ObjectSelectionOption)option;
				
				mTextView.setText(OSOption.mTitle);
				mTextViewSubtitle.setText(OSOption.mSubtitle);
				typedArray.recycle();
				
				if(OSOption.mData != null){
					// Only MusicObject data loads an image, using the cover base URL from
					// MusicService and the theme's cover placeholder while it loads.
					if(OSOption.mData instanceof MusicObject){
						TypedArray mediumCoverTypedArray = context.obtainStyledAttributes(new int[]{
							R.attr.mobile_details_cover_placeholder,
						});
						
						mImageViewLeftIcon.load(MusicService.getCoverBaseURL((MusicObject)OSOption.mData),mediumCoverTypedArray.getResourceId(0,0),CachedImageView.AVAILABLE_COVERS_SIZES);
						
						mediumCoverTypedArray.recycle();
					}
				}
				
				return mView;
			}
		}
	}
}
