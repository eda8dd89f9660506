/*
 * Builds the About page. A themed layout's text view shows an HTML string resource filled in with
 * the app version and device info. The contact email inside that text becomes a tappable link that
 * opens a mail app. The theme given to newInstance is used only to ask Application for device
 * info. The lifecycle hooks are empty, there are no menu options, and analytics reports the screen
 * as "About".
 */
package com.valvoria.nmusic.ui.fragments.anchor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.APIDependency;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.common.OneShotMusicFragment;
import com.valvoria.ui.widgets.TextView;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.R;

public class AboutFragment extends OneShotMusicFragment<MusicObject> {

    // Html resources
    public static int HTML_RESOURCE_ID = 0;
    public static int FALLBACK_HTML_RESOURCE_ID = 0;

    // Theme
    private Application.Theme mTheme = null;

    // ========================================================================
    // AboutFragment
    // ========================================================================
    public static final AboutFragment newInstance(final Application.Theme theme) {

        // Create fragment
        final AboutFragment fragment = new AboutFragment();
        // The theme is kept in a field rather than in the fragment arguments.
        fragment.mTheme = theme;
        return fragment;
    }

    // ========================================================================
    // MusicFragment
    // ========================================================================
    @Override
    public ViewGroup onCreatePageContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate layout
        final ViewGroup view = (ViewGroup)inflater.inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.ABOUT_PAGE), null);
        final TextView aboutText = (TextView)view.findViewById(R.id.text_view_about);

        // Disable overscroll
        APIDependency.setOverScrollMode(view, APIDependency.OverscrollMode.NEVER);
        
        // Use resource, and replace <br> with <br><br>
        final String text = getResources().getString(R.string.lbl_app_about,
                                                     String.format("%s<br>%s<br><br>", 
                                                                   Application.getInstance().getAppVersion(), 
                                                                   Application.getInstance().getDeviceInfo(mTheme))).replace("<br>", "<br><br>");
        // Version and device info are joined as "version<br>info<br><br>" and passed as a format
        // argument to the string resource. replace then doubles every <br> in the whole result, so
        // "v<br>i<br><br>" becomes "v<br><br>i<br><br><br><br>", and any breaks in the resource
        // itself are doubled too. fromHtml renders the markup, and the wrapper lets a span be
        // added.
        final SpannableString ss = new SpannableString(Html.fromHtml(text));

        // Get email from resources 
        final String email = getString(R.string.lbl_about_contact_email);
        
        // Create ClickableSpan for email only if email exists
        if (email != null) {
            // A tap opens a mail composer addressed to the email through a mailto URI. If no app
            // can handle it, ActivityNotFoundException is caught and the tap does nothing.
            final ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(final View textView) {
                    try {
                        // Start mail intent
                        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                        startActivity(emailIntent);
                    } catch (final ActivityNotFoundException e) {
                        // No mail app available on the device
                    }
                }
            };
            // Add ClickableSpan to {ss}
            final int start = ss.toString().indexOf(email);
            // indexOf finds the first occurrence in the rendered plain text. If the email isn't in
            // the text, no span is added and the text shows without a link.
            if (start != -1) {
                ss.setSpan(clickableSpan, start , start + email.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        
        // Set text
        aboutText.setText(ss, android.widget.TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, taps on the text are not passed to the ClickableSpan.
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @Override
    public String getPageTitle(final Resources resources) {
        return resources.getString(R.string.lbl_drawer_item_about);
    }

    @Override
    public String getPageSubtitle(final Resources resources) {
        return null;
    }

    @Override
    public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
        return null;
    }

    @Override
    public void onStarted(final Bundle bundle) {
        // Do nothing
    }

    @Override
    public void onStopped(final Bundle bundle) {
        // Do nothing
    }

    @Override
    public void onDestroyed() {
        // Do nothing
    }
    
    // ========================================================================
    // Analytics
    // ========================================================================
    @Override
    protected String getAnalyticsTag(final Analytics.Tag tag) {

        String tagValue = null;
        
        switch (tag) {
            case SCREEN_NAME:
                // Other tags return null.
                tagValue = "About";
                break;
            default:
                break;
        }
        
        return tagValue;
    }
}
