package com.app.adapter;

import android.content.Context;
import android.view.View;

/**
 * The contact invite list of SmsFragment: the same rows, invite tags and filter as
 * ContactAdapterInvite, under the name the fragment uses.
 */
public class ContactAdapter extends ContactAdapterInvite {

    public ContactAdapter(Context context, View.OnClickListener InviteClick) {
        super(context, InviteClick);
    }
}
