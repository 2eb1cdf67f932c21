package com.lorrorio.ara;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ModuleAdapter extends ArrayAdapter<Module> {

    ModuleAdapter(Context context, ArrayList<Module> Modules) {
        // Resource 0 is never used, because getView inflates device_name itself.
        super(context, 0, Modules);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Module module = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflate with attachToRoot false; the ListView attaches the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.device_name, parent, false);
        }
        // Lookup view for data population
        TextView ModuleName = convertView.findViewById(R.id.text1);
        TextView ModuleStatus = convertView.findViewById(R.id.text2);
        TextView ModuleAddress = convertView.findViewById(R.id.text3);
        TextView ModuleState = convertView.findViewById(R.id.state);

        // Every field is set on each call, because a reused convertView still holds the previous
        // row's text.
        ModuleName.setText(module.Name);
        ModuleStatus.setText(module.Status);
        ModuleAddress.setText(module.Address);
        ModuleState.setText(module.State);

        // Return the completed view to render on screen
        return convertView;
    }


}
