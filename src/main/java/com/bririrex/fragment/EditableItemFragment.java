/*
 * Base for form-style screens whose rows share one shape: a name text, a value view that may be a
 * TextView or an EditText, and an arrow image. The fillLayout overloads all lead to the
 * five-argument version, and the setPlaceHolder overloads lead to the three-argument view version.
 * getItemValue reads a row's value back.
 */
package com.bririrex.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririrex.xiaokebao.R;

public abstract class EditableItemFragment extends BaseFragment implements View.OnClickListener {
    protected void fillLayout(int id, String name, String value){
        fillLayout(id, name, value, 0);
    }


    protected void fillLayout(int id, String name, String value, int imgRes){
        fillLayout(findViewById(id), name, value, imgRes, "");
    }
    protected void fillLayout(View parent, String name, String value){
        fillLayout(parent, name, value, 0, "");
    }


    /**
     * A row whose value view is not an EditText, or that has no value view, becomes clickable and
     * reports to this fragment's onClick; editable rows are left to take input. The value is set
     * only when the view exists. An image resource of 0 keeps the layout's own arrow.
     */
    protected void fillLayout(View parent, String name, String value, int imgRes, String hint){
        TextView itemName = (TextView) parent.findViewById(R.id.item_name_tv);

        itemName.setText(name);

        if(!((parent.findViewById(R.id.item_value_tv)) instanceof EditText)){
            parent.setOnClickListener(this);
        }
        if (parent.findViewById(R.id.item_value_tv) != null){
            TextView itemValue = (TextView) parent.findViewById(R.id.item_value_tv);
            itemValue.setText(value);
        }

        if(imgRes > 0){
            ImageView rightArrowImg = (ImageView) parent.findViewById(R.id.right_arrow_img);
            rightArrowImg.setImageResource(imgRes);
        }
    }

    public void setPlaceHolder(int id, CharSequence hint){
        setPlaceHolder(findViewById(id), hint);
    }
    public void setPlaceHolder(View parent, CharSequence hint){
        // The default hint colour comes from the place_holder colour resource.
        setPlaceHolder(parent, hint, getResources().getColor(R.color.place_holder));
    }
    public void setPlaceHolder(int id, CharSequence hint, int hintTextColor){
        setPlaceHolder(findViewById(id), hint, hintTextColor);
    }

    public void setPlaceHolder(View parent, CharSequence hint, int hintTextColor){
        // Only editable rows get a hint; other rows are left untouched.
        if((parent.findViewById(R.id.item_value_tv)) instanceof EditText) {
            EditText itemValue = (EditText) parent.findViewById(R.id.item_value_tv);
            itemValue.setHint(hint);
            itemValue.setHintTextColor(hintTextColor);
        }
    }


    /**
     * Expects the row to contain item_value_tv and returns whatever text it currently shows.
     */
    protected String getItemValue(int id){
        return ((TextView)((findViewById(id)).findViewById(R.id.item_value_tv))).getText().toString();
    }
    protected String getItemValue(View parent){
        return ((TextView)(parent.findViewById(R.id.item_value_tv))).getText().toString();
    }
}
