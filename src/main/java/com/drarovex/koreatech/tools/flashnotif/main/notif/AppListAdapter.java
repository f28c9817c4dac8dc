/*
 * Shows one row per installed package, with its icon, its name and a switch, and keeps the
 * switches in step with a list of chosen packages. That list is the same object the activity
 * loaded from preferences, so changes made here are seen there too. Each toggle, whether from the
 * card or from the switch, updates the list and writes the whole list back to preferences as JSON.
 */
package com.drarovex.koreatech.tools.flashnotif.main.notif;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.suke.widget.SwitchButton;
import com.drarovex.koreatech.tools.flashnotif.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    Context context;
    List<String> packageNames;
    /**
     * Chosen package names; the listeners change this list in place and save it after each change.
     */
    ArrayList<String> selectedPackages;

    public AppListAdapter(Context context, List<String> packageNames, ArrayList<String> selectedPackages){
        this.context = context;
        this.packageNames = packageNames;
        this.selectedPackages = selectedPackages;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView imAppLogo;
        public TextView tvAppName;
        public SwitchButton swApp;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cvWrapper);
            imAppLogo = itemView.findViewById(R.id.imAppLogo);
            tvAppName = itemView.findViewById(R.id.appName);
            swApp = itemView.findViewById(R.id.swApp);
        }
    }

    @Override
    public AppListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
        // Return a new holder instance
        return new ViewHolder(contactView);
    }

    /**
     * Serializes the full list, e.g. ["com.a","com.b"], and stores it under APP_LIST_DB; apply()
     * writes in the background, and NotifChoosenActivity reads the same key the next time it is
     * created.
     */
    private void saveAppList2Pref(ArrayList<String> appList){
        Gson json = new Gson();
        String jsonStr = json.toJson(appList);

        SharedPreferences sp = context.getSharedPreferences(NotifChoosenActivity.APP_LIST_PREF, Context.MODE_PRIVATE);
        sp.edit().putString(NotifChoosenActivity.APP_LIST_DB, jsonStr).apply();
    }

    @Override
    public void onBindViewHolder(AppListAdapter.ViewHolder holder, int position) {
        // A new extractor is made on every bind and looks up the label and icon of this position's
        // package.
        ApkInfoExtractor apk = new ApkInfoExtractor(context);
        String packageName = packageNames.get(position);
        String appName = apk.GetAppName(packageName);
        Drawable appLogo = apk.getAppIconByPackageName(packageName);
        boolean isSelected = selectedPackages.contains(packageName);
        // setChecked runs before this bind replaces the holder's listeners, so on a recycled
        // holder any listener left from its earlier bind is still attached at this point.
        holder.swApp.setChecked(isSelected);

        holder.tvAppName.setText(appName);
        holder.imAppLogo.setImageDrawable(appLogo);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the card flips the switch and updates the list to match the new state.
                if(holder.swApp.isChecked()){
                    holder.swApp.setChecked(false);
                    // remove(Object) drops only the first match, and leaves the list unchanged
                    // when the name is absent.
                    selectedPackages.remove(packageName);
                    saveAppList2Pref(selectedPackages);
                }
                else{
                    holder.swApp.setChecked(true);
                    // add() does not check for an existing entry; the switch listener, which
                    // fires after this, skips a package that is already there.
                    selectedPackages.add(packageName);
                    saveAppList2Pref(selectedPackages);
                }
            }
        });
        holder.swApp.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(!isChecked){
                    holder.swApp.setChecked(false);
                    selectedPackages.remove(packageName);
                    saveAppList2Pref(selectedPackages);
                }
                else{
                    holder.swApp.setChecked(true);
                    // The contains check keeps each package in the list at most once, even when
                    // both the card and the switch handle the same tap.
                    if (!selectedPackages.contains(packageName))
                        selectedPackages.add(packageName);
                    saveAppList2Pref(selectedPackages);
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return packageNames.size();
    }

}
