/*
 * Base for screens built from item rows, each row a view holding an item_name_tv label, an
 * optional item_value_tv value and a right_arrow_img. Every fillLayout overload ends in the
 * View-based five-argument version, which sets the texts and makes non-editable rows clickable
 * through the subclass's onClick. setPlaceHolder sets hints on editable rows, and getItemValue
 * reads a row's current value back.
 */
package com.bririrex.xiaokebao;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Base activity holding the common logic for filling, clicking and reading item layouts.
 */
public abstract class EditableItemActivity extends BaseActivity implements View.OnClickListener {


    protected void fillLayout(int id ,int nameRes, String value){
        fillLayout(id,getResources().getString(nameRes),value,0);
    }

    protected void fillLayout(int id ,int nameRes, String value,int rightImgRes){
        fillLayout(findViewById(id),getResources().getString(nameRes),value,rightImgRes,"");
    }

    protected void fillLayout(int id ,String itemName, String value){
        fillLayout(id,itemName,value,0);
    }


    protected void fillLayout(int id ,String itemName, String value,int rightImgRes){
        fillLayout(findViewById(id),itemName,value,rightImgRes,"");
    }

    protected void fillLayout(View parent, String itemName, String value){
        fillLayout(parent, itemName, value, 0, "");
    }

    protected void fillLayout(View parent, String itemName, String value,int rightImgRes,String placeHolder){
        // The row must contain item_name_tv, because its label is set without a null check.
        TextView itemNameTv = (TextView) parent.findViewById(R.id.item_name_tv);
        itemNameTv.setText(itemName);
        // Rows whose value is an EditText are typed into rather than tapped, so only the other
        // rows get this activity as click listener.
        if(!(parent.findViewById(R.id.item_value_tv) instanceof EditText))
            parent.setOnClickListener(this);
        // Rows without a value view get only a label.
        if(parent.findViewById(R.id.item_value_tv) != null) {
            TextView itemValueTv = (TextView) parent.findViewById(R.id.item_value_tv);
            itemValueTv.setText(value);
        }
        // A rightImgRes of 0 leaves the row's arrow image as the layout defines it.
        if(rightImgRes>0) {
            ImageView img = (ImageView) parent.findViewById(R.id.right_arrow_img);
            img.setImageResource(rightImgRes);
        }
    }

    public void setPlaceHolder(int viewId, CharSequence placeHolder){
        this.setPlaceHolder(findViewById(viewId),placeHolder);
    }

    public void setPlaceHolder(View parent, CharSequence placeHolder){
        this.setPlaceHolder(parent, placeHolder,getResources().getColor(R.color.place_holder));
    }

    public void setPlaceHolder(int viewId, CharSequence placeHolder,int placeHolderColor){
        this.setPlaceHolder(findViewById(viewId),placeHolder,placeHolderColor);
    }

    public void setPlaceHolder(View parent, CharSequence placeHolder,int placeHolderColor){
        // Hints apply only to editable rows; other rows are left unchanged.
        if(parent.findViewById(R.id.item_value_tv) instanceof  EditText){
            EditText itemValue = (EditText) parent.findViewById(R.id.item_value_tv);
            itemValue.setHint(placeHolder);
            itemValue.setHintTextColor(placeHolderColor);
        }
    }

    /**
     * The row must contain item_value_tv; the text returned is what the user typed or what
     * fillLayout last set.
     */
    protected String getItemValue(int id){
        TextView itemValueTv = (TextView)findViewById(id).findViewById(R.id.item_value_tv);
        return itemValueTv.getText().toString();
    }

    protected String getItemValue(View view){
        TextView itemValueTv = (TextView)view.findViewById(R.id.item_value_tv);
        return itemValueTv.getText().toString();
    }
}
