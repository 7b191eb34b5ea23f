/*
 * Handles launches whose component class name starts with "magic.share_" and forwards the
 * ACTION_SEND share to an app picked from the rest of that name. Any other launch just finishes.
 * showChooser queries the matching share activities and launches a sole match directly. When
 * several match, it lists them in an AlertDialog backed by ResolveAdapter. Every launch passes
 * through fixDockerUris and then the plugin manager's startActivityByService. The activity
 * finishes after a direct launch or when nothing matches. On API 17 and up it also finishes when
 * the dialog is dismissed, which onPause forces.
 */
package com.qihoo.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerio.droidplugin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dispatches {@link Intent#ACTION_SEND} shares to a chosen app.
 *
 * @see Intent#ACTION_SEND
 */
public class ShareProxyActivity extends Activity {

    /**
     * Maps a package name to a string resource that is appended to the dialog title. The same keys
     * are left out of the list shown for "magic.share_remain.apps".
     */
    public static HashMap packageTitleResIds = new HashMap<>();

    /**
     * Set in showChooser; the click listener reads the chosen ResolveInfo from it by list
     * position.
     */
    private ResolveAdapter adapter;
    /**
     * Kept so onPause can dismiss it; it is null before a dialog is shown and after onPause has
     * dismissed it.
     */
    private AlertDialog dialog;


    static {
        packageTitleResIds.put("com.tencent.mm", R.string.share_tencent_mm);
        packageTitleResIds.put("com.facebook.katana", R.string.share_facebook);
        packageTitleResIds.put("com.instagram.android", R.string.share_instagram);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays true unless the class name carries the share prefix, so unrelated launches finish
        // at once; on the share path showChooser decides when to finish.
        boolean needFinish = true;
        Intent intent = getIntent();
        if (null != intent && null != intent.getComponent() && null!= intent.getComponent().getClassName()) {
            String className = intent.getComponent().getClassName();
            if (className.startsWith("magic.share_")) {
                needFinish = false;
                // The exact name "magic.share_remain.apps" passes an empty package, which queries
                // every share target. Any other suffix is used as a package name, e.g.
                // "magic.share_com.facebook.katana" yields "com.facebook.katana".
                if(TextUtils.equals(className, "magic.share_remain.apps")) {
                    dispatchIntent(intent, "");
                } else {
                    // strip the "magic.share_" prefix to get the target package
                    dispatchIntent(intent, className.substring(12));

                }
            }
        }
        if (needFinish) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On API 17 and up this dismissal also fires DismissFinishListener, so leaving the
        // activity ends it. Clearing the field stops a later onPause from acting on the old
        // dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void dispatchIntent(final Intent intent, String packageName) {
        Intent tempIntent = new Intent(intent);
        tempIntent.setComponent(null);
        tempIntent.setPackage(null);

        // The received intent itself is handed on, so showChooser and the click listener set its
        // component and flags in place.
        showChooser(intent, packageName);
    }

    private void showChooser(final Intent intent, String packageName) {
        List<ResolveInfo> infos = queryActivities(packageName);
        // A null list from a failed query is treated the same as no match.
        if (null == infos || infos.size() == 0) {
            finish();
            return;
        }
        // A single match skips the dialog: its component is set on the intent and it is launched
        // at once.
        if (infos.size() == 1) {
            ResolveInfo info = infos.get(0);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//try to open in new task
            com.dralerio.droidplugin.g.PluginManagerClient.getInstance().startActivityByService(fixDockerUris(intent), null, -1, null);
            finish();
            return;
        }
        // Only the remaining-apps case is filtered. Mapped packages are dropped, and so are
        // packages the plugin manager does not report as plugins. If that check throws
        // RemoteException, the entry is kept.
        if (TextUtils.isEmpty(packageName)){//fix share apps show
            List<ResolveInfo> tempList = infos;
            infos = new ArrayList<>();
            for(ResolveInfo info : tempList) {
                if(packageTitleResIds.containsKey(info.activityInfo.packageName)) {
                    continue;
                }
                try {
                    if (!com.dralerio.droidplugin.g.PluginManagerClient.getInstance().isPluginPackage(info.activityInfo.packageName)) {
                        continue;
                    }
                } catch (RemoteException e) {
                }
                infos.add(info);
            }
        }
        // Filtering can empty a list that had several matches, so the empty check runs again.
        if(infos.size() <= 0) {
            finish();
            return;
        }
        adapter = new ResolveAdapter(LayoutInflater.from(getBaseContext()), getPackageManager());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getResources().getString(R.string.share_to);
        // The title is share_to, a space, then the app's string only when packageName is one of
        // the mapped keys; otherwise it is share_to alone.
        builder.setTitle(packageTitleResIds.containsKey(packageName)?new StringBuffer(title).append(" ").append(getResources().getString(((Integer)packageTitleResIds.get(packageName)).intValue())).toString():title);
        builder.setAdapter(adapter, new ShareClickListener(intent));
        // AlertDialog.Builder.setOnDismissListener exists only from API 17, so on older devices
        // dismissing the dialog does not finish the activity here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(new DismissFinishListener(this));
        }
        dialog = builder.create();
        adapter.setItems(infos);
        dialog.show();
    }

    public List queryActivities(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        List<ResolveInfo> infos = null;
        try {
            infos = getPackageManager().queryIntentActivities(intent, 0);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * Builds a fresh intent from the source's action, component, flags and type, then carries over
     * clip data and extras. Along the way it rewrites any file path that contains "docker" and
     * does not exist. For example, a missing "/data/docker/a.jpg" becomes a file URI for
     * "/data/a.jpg"; String.replace removes every "/docker".
     */
    private Intent fixDockerUris(Intent srcIntent) {
        Intent intent = new Intent(srcIntent.getAction());
        intent.setComponent(srcIntent.getComponent());
        intent.setFlags(srcIntent.getFlags());
        intent.setType(srcIntent.getType());
        // Clip data is only read on API 17 and up.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // request: share image
            ClipData clipData = srcIntent.getClipData();
            if(clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item[] clipItems = new ClipData.Item[ clipData.getItemCount() ];
                boolean clipCorrect = false;
                // Each clipItems slot keeps the item's position. An item without a URI is copied
                // as is but still marks the clip for rebuilding.
                for(int i = 0; i< clipData.getItemCount();i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    Uri uri = item.getUri();
                    if(uri != null) {
                        String uriPath = uri.getPath();
                        if(uriPath.contains("docker") && !new File(uriPath).exists()) {
                            uriPath = uriPath.replace("/docker", "");
                            File uriFile = new File(uriPath);
                            // The rewritten item keeps the original text, HTML text and intent;
                            // only its URI changes.
                            clipItems[i] = new ClipData.Item(item.getText(), item.getHtmlText(), item.getIntent(), Uri.fromFile(uriFile));
                            clipCorrect = true ;
                        } else {
                            clipItems[i] = item;
                        }
                    } else {
                        clipItems[i] = item;
                        clipCorrect =true;
                    }
                }
                if(clipCorrect) {
                    // ClipData needs a first item at construction, so index 0 seeds it and the
                    // rest are appended in order under the original description.
                    ClipData replaceClipData = new ClipData(clipData.getDescription(),clipItems[0]);
                    for(int clipIndex = 1; clipIndex < clipData.getItemCount(); clipIndex++) {
                        replaceClipData.addItem(clipItems[clipIndex]);
                    }
                    intent.setClipData(replaceClipData);
                }
            }

        }
        if (srcIntent.getExtras() != null) {
            // All extras are copied first. EXTRA_STREAM is then overwritten only when its path is
            // rewritten; otherwise the copied value stays.
            intent.putExtras(srcIntent.getExtras());
            Uri stream = (Uri) srcIntent.getExtras().getParcelable(Intent.EXTRA_STREAM);
            if (stream != null) {
                Uri newUri = null;
                String uriPath = stream.getPath();
                if(uriPath.contains("docker") && !new File(uriPath).exists()) {
                    uriPath = uriPath.replace("/docker", "");
                    newUri = Uri.fromFile(new File(uriPath));
                    intent.putExtra(Intent.EXTRA_STREAM, newUri);
                }
            }
        }
        return intent;
    }

    /**
     * Launches the tapped entry. It mutates the one shared intent, so each click replaces the
     * component and adds FLAG_ACTIVITY_NEW_TASK again.
     */
    class ShareClickListener implements DialogInterface.OnClickListener {
        private Intent intent;

        public ShareClickListener(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // which is the list position, matching the adapter's item order.
            ResolveInfo info = adapter.getResolveInfo(which);
            ComponentName componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//try to open in new task
            com.dralerio.droidplugin.g.PluginManagerClient.getInstance().startActivityByService(fixDockerUris(intent), null, -1, null);
        }
    }

    /**
     * Backs the dialog list and holds its own copy of the ResolveInfo entries, which setItems
     * replaces as a whole.
     */
    class ResolveAdapter extends BaseAdapter {


        private LayoutInflater inflater;
        private PackageManager packageManager;
        private ArrayList items;

        public ResolveAdapter(LayoutInflater inflater, PackageManager packageManager) {
            this.inflater = inflater;
            this.packageManager = packageManager;
            items = new ArrayList();
        }

        public ResolveInfo getResolveInfo(int which) {
            return (ResolveInfo) items.get(which);
        }

        public void setItems(List items) {
            // Clears and then copies, so later changes to the caller's list do not reach the
            // adapter, and then tells the list to redraw.
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so ids do not stay fixed across setItems.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reused; the ViewHolder tag caches the icon and label
            // views, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.share_activity_dialog_layout, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.labelView = (TextView) convertView.findViewById(R.id.app_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ResolveInfo info = (ResolveInfo) items.get(position);
            // If loading the label or icon throws, the row keeps whatever its views already held.
            try {
                CharSequence label = info.loadLabel(packageManager);
                Drawable icon = info.loadIcon(packageManager);

                holder.labelView.setText(label);
                holder.iconView.setImageDrawable(icon);
            } catch (Exception e) {
            }
            return convertView;
        }

        class ViewHolder {
            public ImageView iconView;
            public TextView labelView;

            /**
             * Private, yet the enclosing adapter can still construct it.
             */
            private ViewHolder() {}
        }
    }
}
