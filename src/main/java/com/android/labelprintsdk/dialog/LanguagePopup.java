/*
 * Shows a full-screen list of languages read from the bundled languageList.json asset, with a
 * "follow system" entry placed first, and saves the entry the adapter reports as checked. onCreate
 * fills languageList, gives it to a LanguageAdapter, and wires the title bar and save button. The
 * caller supplies textMap for the title and the follow-system label, and gets the saved choice
 * back through OnLanguagePopupCallBack. The title bar's left button closes the popup without
 * saving.
 */
package com.android.labelprintsdk.dialog;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.labelprintsdk.FileUtils;
import com.android.labelprintsdk.R;
import com.android.labelprintsdk.adapter.LanguageAdapter;
import com.android.labelprintsdk.databinding.PopLanguageBinding;
import com.android.labelprintsdk.mode.LanguageData;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.brabevia.kmlib.kmcommon.common.KMToast;
import com.brabevia.kmlib.kmprintsdk.utils.AssetsReader;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.impl.FullScreenPopupView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LanguagePopup extends FullScreenPopupView {

    private final OnLanguagePopupCallBack callBack;
    private final ArrayList<LanguageData> languageList = new ArrayList<>();
    private final Map<String, String> textMap;


    /**
     * textMap is read for the keys "followSystem" and "title"; a missing key gives null for that
     * label or title.
     */
    public LanguagePopup(Map<String, String> textMap, Context context, OnLanguagePopupCallBack callBack) {
        super(context);
        this.callBack = callBack;
        this.textMap = textMap;
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        // The asset is expected to be a JSON array of objects with languageName and languageID
        // fields, decoded as UTF-8.
        String languageJson = AssetsReader.getTextFromFile(getContext(), "languageList.json", "UTF-8", "");

        try {
            // If the text is not a valid JSON array, the constructor throws and the rest of the
            // try block is skipped, so the list stays empty and no follow-system entry is added.
            JSONArray languageJsonArray = new JSONArray(languageJson);
            for (int i = 0; i < languageJsonArray.length(); i++) {
                LanguageData languageData = new LanguageData();
                languageData.setLanguageName(languageJsonArray.optJSONObject(i).optString("languageName"));
                languageData.setLanguageID(languageJsonArray.optJSONObject(i).optString("languageID"));
                languageList.add(languageData);
            }

            // The follow-system entry uses the fixed ID "1000" and goes in at index 0, so with two
            // asset languages the list becomes [followSystem, lang0, lang1].
            LanguageData languageData = new LanguageData();
            languageData.setLanguageName(textMap.get("followSystem"));
            languageData.setLanguageID("1000");
            languageList.add(0, languageData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        PopLanguageBinding bind = PopLanguageBinding.bind(getPopupImplView());

        LanguageAdapter languageAdapter = new LanguageAdapter();

        bind.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        bind.recyclerView.setAdapter(languageAdapter);
        languageAdapter.setNewInstance(languageList);

        bind.titleBar.setTitle(textMap.get("title"));
        // This only sets the right title's text and colour; saving is wired to tvSave below.
        bind.titleBar.setRightTitle(R.string.save);
        bind.titleBar.setRightTitleColor(getContext().getResources().getColor(R.color.color_3ba8e3));
        bind.titleBar.setBackgroundResource(R.color.transparent);
        // Walks the adapter's data in order and saves only the first checked entry. size counts
        // the entries before it, so it equals the list size only when nothing is checked,
        // including an empty list. Example: three entries with the second checked gives size 1,
        // which is not 3, so the popup closes.
        bind.tvSave.setOnClickListener(v -> {
            List<LanguageData> languageDataList = languageAdapter.getData();
            int size = 0;
            for (LanguageData languageData : languageDataList) {
                if (languageData.isCheck()) {
                    // Both the ID and the whole entry are stored through FileUtils before the
                    // callback runs.
                    FileUtils.saveLanguageID(languageData.getLanguageID());
                    FileUtils.saveLanguageData(languageData);
                    callBack.onCheckLanguage(languageData);
                    break;
                }
                size++;
            }
            //判断是否所有数据都没有被选中
            if (size == languageDataList.size()) {
                KMToast.show(getContext().getString(R.string.noCheckLanguage));
            } else {
                //关闭弹窗
                dismiss();
            }
        });

        bind.titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                OnTitleBarListener.super.onLeftClick(titleBar);
                dismiss();
            }
        });
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getImplLayoutId() {
        // The layout must provide the recyclerView, titleBar and tvSave views that
        // PopLanguageBinding binds.
        return R.layout.pop_language;
    }

    /**
     * Called at most once per save press, with the first checked entry.
     */
    public interface OnLanguagePopupCallBack {
        void onCheckLanguage(LanguageData languageData);
    }
}
