package com.android.labelprintsdk.adapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.android.labelprintsdk.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ElementBase;

import java.util.HashMap;
import java.util.Map;

public class ElementAdapter extends BaseQuickAdapter<ElementBase,BaseViewHolder> {

    /**
     * Edit fields keyed by adapter position; recycled views can overwrite entries, so reads
     * reflect the last bind.
     */
    Map<Integer,AppCompatEditText> edtMap = new HashMap<>();

    public ElementAdapter() {
        super(R.layout.list_item_element);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ElementBase data) {
        int itemPosition = getItemPosition(data);
        holder.setText(R.id.tvTitle,data.name);
        AppCompatEditText edt = holder.getView(R.id.edtContent);
        edt.setHint("请输入"+ data.name);
        edt.setText(data.content);
        edtMap.put(itemPosition, edt);
    }

    /**
     * Returns the trimmed text at the given position, or an empty string if no field is bound
     * there.
     */
    public String getInputContent(int position){
        AppCompatEditText edt = edtMap.get(position);
        if (edt != null && edt.getText() != null){
            return edt.getText().toString().trim();
        }
        return "";
    }
}
