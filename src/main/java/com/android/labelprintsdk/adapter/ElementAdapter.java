package com.android.labelprintsdk.adapter;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.android.labelprintsdk.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.ElementBase;

public class ElementAdapter extends BaseQuickAdapter<ElementBase,BaseViewHolder> {

    public ElementAdapter() {
        super(R.layout.list_item_element);
    }

    /**
     * What is typed into a row goes into the element the row shows now (the field's tag), so a
     * recycled row never writes into the element it showed before.
     */
    @Override
    protected void onItemViewHolderCreated(@NonNull BaseViewHolder holder, int viewType) {
        AppCompatEditText edt = holder.getView(R.id.edtContent);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ((ElementBase) edt.getTag()).content = s.toString();
            }
        });
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ElementBase data) {
        holder.setText(R.id.tvTitle,data.name);
        AppCompatEditText edt = holder.getView(R.id.edtContent);
        edt.setHint("请输入"+ data.name);
        edt.setTag(data);
        edt.setText(data.content);
    }

    /**
     * Returns the trimmed content of the element at the given position, or an empty string if it
     * has none.
     */
    public String getInputContent(int position){
        ElementBase element = getItemOrNull(position);
        if (element != null && element.content != null){
            return element.content.trim();
        }
        return "";
    }
}
