package com.valvoria.nmusic.ui.fragments.lists.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvoria.common.services.music.Copyright;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.ui.ViewHolder;

import pt.sapo.mobile.android.musicbox.R;

public class CopyrightRowViewHolder extends ViewHolder<Copyright> {

    private final TextView mTextViewCopyright;

    public CopyrightRowViewHolder(Context c, Copyright data) {
        super(c, null);
        // The title TextView is looked up once in the view the base constructor has already put in
        // mView, so recycle can update it without searching again.
        mTextViewCopyright = (TextView) mView.findViewById(R.id.text_view_title);
    }

    @Override
    public View inflate(Context c, Object params) {
        return LayoutInflater.from(c).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.LIST_VIEW_COPYRIGHT_ROW), null);
    }

    @Override
    public View recycle(Context c, int index, Copyright data) {
        if ((data != null) && (data.getName() != null)) {
            mTextViewCopyright.setText(c.getString(R.string.lbl_copyright, data.getName()));
        } else {
            mTextViewCopyright.setText(null);
        }
        return mView;
    }
}
