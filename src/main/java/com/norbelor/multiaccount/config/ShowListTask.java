/*
 * Runs on the controller's handler once apps are loaded and builds the screen from the two lists
 * made by onAppsLoaded. Recommended apps are inflated one by one into the header's recommend
 * panel, while the other apps go into a new AppAdapter. It then shows the root view, updates the
 * confirm button and calls performPendingAction, which relies on the pendingView set during this
 * pass.
 */
package com.norbelor.multiaccount.config;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.multiaccount.DisplayUtils;
import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.appinfo.AppInfo;

import java.util.List;

class ShowListTask implements Runnable {
    final AppListController controller;
    final List appList;
    final List otherList;

    ShowListTask(AppListController controller, List appList, List otherList) {
        this.controller = controller;
        this.appList = appList;
        this.otherList = otherList;
    }

    @Override
    public void run() {
        // With no recommended apps the panel stays hidden.
        if (!appList.isEmpty()) {
            View divider;
            int i=0;
            for (Object obj : appList) {
                AppInfo item = (AppInfo)obj;
                View convertView = LayoutInflater.from(controller.getContext()).inflate(R.layout.add_app_item, null);
                ImageView icon = (ImageView)convertView.findViewById(R.id.app_icon);
                icon.setImageDrawable(item.icon);
                TextView label = (TextView)convertView.findViewById(R.id.app_name);
                label.setText(item.label);
                CheckBox chk = (CheckBox)convertView.findViewById(R.id.checkbox);
                chk.setChecked(item.pinned);
                convertView.setTag(item);
                convertView.setOnClickListener(controller);
                // Keeps the pending package's panel row so that performPendingAction can click it.
                if (item.packageInfo.packageName.equals(controller.pendingPackage)) {
                    controller.pendingView = convertView;
                }
                // A divider goes before every row but the first, so n rows get n - 1 dividers,
                // each 0.5dp tall after conversion to pixels.
                if (i!=0) {
                    divider = new View(controller.getContext());
                    divider.setBackgroundColor(0xFF202020);
                    controller.recommendPanel.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(controller.getContext(), 0.5f)));
                }
                controller.recommendPanel.addView(convertView);

                i++;
            }
            controller.recommendPanel.setVisibility(View.VISIBLE);
        }
        // The adapter is created only here, so it stays null until this task has run.
        controller.adapter = controller.new AppAdapter(controller.getContext(), otherList);
        controller.listView.setAdapter(controller.adapter);
        controller.rootView.setVisibility(View.VISIBLE);
        controller.updateConfirmButton();
        controller.performPendingAction();
    }
}
