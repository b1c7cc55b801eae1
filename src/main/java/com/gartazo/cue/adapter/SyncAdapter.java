/*
 * Turns every sync run into one broadcast of AlarmManagerSynReceiver.ACTION, ignoring the account,
 * extras and provider it is handed.
 */
package com.gartazo.cue.adapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.gartazo.cue.receiver.AlarmManagerSynReceiver;

/**
 * Each periodic account sync asks AlarmManagerSynReceiver to fetch the alarms again.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        // sendBroadcast returns without waiting for the receiver, so the sync ends at once and
        // leaves syncResult as it came.
        getContext().sendBroadcast(new Intent(AlarmManagerSynReceiver.ACTION));
    }
}
