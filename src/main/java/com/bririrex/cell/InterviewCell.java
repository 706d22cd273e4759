/*
 * Inflates the interview row and caches its date, time, avatar, position, company and interviewer
 * views. setData writes nothing into them, so each row shows the layout's own content.
 */
package com.bririrex.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririrex.xiaokebao.R;

public class InterviewCell extends ListCell{

    TextView dateTextView;
    TextView timeTextView;
    ImageView avatarImageView;
    TextView companyNameTextView;
    TextView positionTextView;
    TextView interviewerTextView;

    /**
     * The six view fields are assigned only here, so any code reading them depends on this having
     * run first.
     */
    @Override
    public View loadView(ViewGroup parent, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View convertView = layoutInflater.inflate(R.layout.cell_interview, parent, false);

        dateTextView = (TextView) convertView.findViewById(R.id.date_tv);
        timeTextView = (TextView) convertView.findViewById(R.id.time_tv);
        avatarImageView = (ImageView) convertView.findViewById(R.id.avatar_img);
        positionTextView = (TextView) convertView.findViewById(R.id.position_tv);
        companyNameTextView = (TextView) convertView.findViewById(R.id.company_name_tv);
        interviewerTextView = (TextView) convertView.findViewById(R.id.interviewer_tv);

        return convertView;
    }

    /**
     * Ignores both the item and its position, leaving the views untouched.
     */
    @Override
    public void setData(Object data, int position) {
    }
}
