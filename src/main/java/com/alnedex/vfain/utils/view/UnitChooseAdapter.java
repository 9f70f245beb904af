/*
 * Binds each UnitType to a grid cell with an icon and a name, and reuses recycled cells through a
 * ViewHolder kept in the view's tag. The icon is chosen from the type code string, and the name is
 * shown as given.
 */
package com.alnedex.vfain.utils.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.model.work.entity.UnitType;
import com.alnedex.vfain.R;

import java.util.List;

public class UnitChooseAdapter extends ArrayAdapter<UnitType> {
    /**
     * Layout resource inflated for each new cell; UnitChoose passes R.layout.item_unit_choose.
     */
    private int resourceId;
    /**
     * Holds only the holder of the cell being bound; getView resets it on every call.
     */
    private ViewHolder viewHolder;
    public UnitChooseAdapter(Context context, int textViewResourceId, List<UnitType> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UnitType unitType = getItem(position);
        View view;
        viewHolder = null;
        if (convertView == null) {
            // Inflated against the parent with attach set to false, so layout params come from the
            // parent while the grid itself adds the view.
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.unitIco = (ImageView) view.findViewById(R.id.unit_type_ico);
            viewHolder.unitName = (TextView) view.findViewById(R.id.unit_type_name);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }


        // Codes "1" to "8" each get a dedicated icon (for example, "5" shows the school icon); any
        // other code, such as "9", falls to the generic else_ico.
        switch (unitType.getUnitTypeCode()) {
            case "1":
                viewHolder.unitIco.setImageResource(R.drawable.mall);
                break;
            case "2":
                viewHolder.unitIco.setImageResource(R.drawable.hotel);
                break;
            case "3":
                viewHolder.unitIco.setImageResource(R.drawable.corporate);
                break;
            case "4":
                viewHolder.unitIco.setImageResource(R.drawable.radio);
                break;
            case "5":
                viewHolder.unitIco.setImageResource(R.drawable.school);
                break;
            case "6":
                viewHolder.unitIco.setImageResource(R.drawable.hospital);
                break;
            case "7":
                viewHolder.unitIco.setImageResource(R.drawable.large_businesses);
                break;
            case "8":
                viewHolder.unitIco.setImageResource(R.drawable.flammable_unit);
                break;

            default:
                viewHolder.unitIco.setImageResource(R.drawable.else_ico);
                break;
        }

        viewHolder.unitName.setText(unitType.getUnitTypeName());




        return view;
    }

    class ViewHolder{
        ImageView unitIco;
        TextView unitName;
    }
}
