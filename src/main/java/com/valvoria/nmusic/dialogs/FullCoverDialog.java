/*
 * Full-screen dialog showing one music object's cover, name and subtitle. onCreateView reads the
 * object from the arguments and fills in the text, onStart starts the cover load, and finish or
 * onDestroy unload it. finish also hands the dismissal to the host through the delegate.
 */
package com.valvoria.nmusic.dialogs;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.Creator;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.Analytics;
import com.valvoria.ui.views.CachedImageView;
import com.valvoria.ui.widgets.TextView;

import pt.sapo.mobile.android.musicbox.R;

public class FullCoverDialog extends MusicDialog 
{ 
	private MusicObject mMusicObject = null;
	
    private CachedImageView mCachedImageViewCover = null;
	
	@Override
	public String getMetatype()
	{
		return FullCoverDialog.class.getSimpleName();
	}

    /**
     * MusicDialog calls this on dismiss, cancel and close; it always reports the event as handled.
     */
    @Override
	public final boolean onBackPressed()
	{
		finish();
		
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState)
    {
		final View view = inflater.inflate(R.layout.full_cover_widget, null);
		
		// The arguments must hold a MusicObject under this key, because onStart and the subtitle
		// logic use it without a null check.
		mMusicObject = (MusicObject)getArguments().getSerializable("music_object");
                
        mCachedImageViewCover = (CachedImageView)view.findViewById(R.id.full_cover_widget_cached_image_view);
        // Both image events only redraw the root view so that the current cover state shows.
        mCachedImageViewCover.setListener(new CachedImageView.Listener()
        {
            @Override
            public void onImageUnloaded()
            {
                view.postInvalidate();
            }

            @Override
            public void onImageLoaded(boolean cache, boolean auto)
            {
            	view.postInvalidate();
            }
        });
        
        // Close button
        ImageView close = (ImageView)view.findViewById(R.id.full_cover_close_image_view);
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		
        final MusicObject.MusicObjectType musicObjectType = mMusicObject.getMusicObjectType();

        TextView textViewTitle = (TextView)view.findViewById(R.id.full_cover_title_text_view);
        textViewTitle.setText(mMusicObject.getName());

        TextView textViewSubtitle = (TextView)view.findViewById(R.id.full_cover_subtitle_text_view);
        
        // An album shows its main artist and a playlist its creator, or its own name when it has
        // no creator; other types, and albums without an artist, get no subtitle.
        if(musicObjectType == MusicObject.MusicObjectType.ALBUM)
		{
			Artist mainArtist = ((Album)mMusicObject).getMainArtist();
			
			if(mainArtist != null)
			{	
				textViewSubtitle.setText(mainArtist.getName());
			}
			else
			{
				textViewSubtitle.setText(null);
			}
		}
        else if (musicObjectType == MusicObject.MusicObjectType.PLAYLIST)
		{
			Creator creator = ((Playlist)mMusicObject).getCreator();
			
			if (creator != null)
			{	
				textViewSubtitle.setText(creator.getName());
			}
			else
			{
				textViewSubtitle.setText(mMusicObject.getName());
			}
		}
        else
        {
        	textViewSubtitle.setText(null);
        }
		
        // Makes the root clickable, so taps on it are consumed here and do nothing.
        view.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Do nothing. Click event handler
			}        	
        });
        
		return view;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Runs on every start, after onCreateView has set the image view.
		mCachedImageViewCover.load(
                MusicService.getCoverBaseURL(mMusicObject),
                CachedImageView.AVAILABLE_COVERS_SIZES);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
        mCachedImageViewCover.unload();
	}
	
	@Override
	protected String getAnalyticsTag(Analytics.Tag tag)
	{
		switch(tag)
		{
			case SCREEN_NAME:
                // MusicDialog.onStart logs this as the screen name.
                return "FullCover";
			
			default:
				return null;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent)
	{
		// Replaces the base key-up handling and finishes directly, without going through
		// onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			return true;
		}
		
		return false;
	}
	
	public final void finish()
	{	
		// No clicked object or extra info is passed, so the host receives only the dialog itself.
		mMusicDialogDelegate.onDismissDialog(this, null, null);
        mCachedImageViewCover.unload();
	}
}
