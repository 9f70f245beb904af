/*
 * List adapter that shows camera names from a CameraInfo list, with at most one row highlighted as
 * selected. setSelect stores the chosen position and calls notifyDataSetChanged, so every visible
 * row is rebound. getView then compares each row's position with it and applies either the
 * selected or the unselected colours and label visibility. Rows are recycled through a
 * FireVideoHolder kept in each view's tag.
 */
package com.alnedex.vfain.work.firevideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.model.video.CameraInfo;
import com.alnedex.vfain.R;

import java.util.List;

public class FireVideoAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<CameraInfo> list;
    /**
     * Selected position; -1 matches no row, because positions start at 0, so nothing is
     * highlighted until setSelect is called.
     */
    private int clickTemp = -1;

    public FireVideoAdapter(Context context,List<CameraInfo> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // The count is read live from the backing list, so changes to that list need
        // notifyDataSetChanged to show.
        return list.size();
    }

    /**
     * 设置某个视频项为选中项
     * @param clickPosition
     */
    public void setSelect(int clickPosition){

        this.clickTemp = clickPosition;

        notifyDataSetChanged();
    }

    @Override
    public CameraInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id; no id is taken from CameraInfo.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        final FireVideoHolder fireHolder;
        if (convertView == null) {
            fireHolder = new FireVideoHolder();
            view = layoutInflater.inflate(R.layout.list_item_fire_video,null);
            fireHolder.videoItemLayout = (RelativeLayout) view.findViewById(R.id.video_item_layout);
            fireHolder.cameraNameText = (TextView) view.findViewById(R.id.fire_video_item_name);
            fireHolder.selectText = (TextView) view.findViewById(R.id.fire_select_video_text);

           view.setTag(fireHolder);
        }else{
            fireHolder = (FireVideoHolder) view.getTag();
        }

        final CameraInfo info = list.get(position);
        // Overwritten on every bind, because a recycled view can move to a different camera.
        fireHolder.cameraInfo = info;

        fireHolder.cameraNameText.setText(info.getcameraname());
        // Both branches set all three properties, so a recycled row is always reset. For example,
        // after setSelect(2), row 2 is highlighted; if its view is reused for position 7, the else
        // branch restores the grey text and hides the label.
        if (clickTemp == position) {
            fireHolder.videoItemLayout.setBackgroundColor(context.getResources().getColor(R.color.video_select_layout_bg_select));
            fireHolder.cameraNameText.setTextColor(context.getResources().getColor(R.color.video_select_text));
            fireHolder.selectText.setVisibility(View.VISIBLE);
        } else {
            fireHolder.videoItemLayout.setBackgroundColor(context.getResources().getColor(R.color.video_select_layout_bg_unselect));
            fireHolder.cameraNameText.setTextColor(context.getResources().getColor(R.color.text_gray));
            fireHolder.selectText.setVisibility(View.GONE);
        }

        return view;
    }



    class FireVideoHolder{
        RelativeLayout videoItemLayout;
        TextView cameraNameText;
        public CameraInfo cameraInfo;
        TextView selectText;
    }

}
