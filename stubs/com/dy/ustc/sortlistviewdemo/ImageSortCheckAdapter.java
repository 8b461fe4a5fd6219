// Stand-in for the sortlistviewdemo module (not served): a pinyin-sorted check list of names with logos and a letter index.
package com.dy.ustc.sortlistviewdemo;

import android.content.Context;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Names are collected with addText and logos with addImageUrl; update() sorts the names by pinyin
 * into letter sections. A check beyond maxSelectSize is refused; every accepted toggle by a tap
 * is reported to the CheckOnChangeListener (addSelectText is not).
 */
public class ImageSortCheckAdapter extends SortCheckAdapter implements SectionIndexer {

    public interface CheckOnChangeListener {
        void onCheckChange(String text, boolean check);
    }

    private final ArrayList<String> texts;
    private final Map<String, String> urls = new HashMap<>();
    private CheckOnChangeListener checkListener;

    public ImageSortCheckAdapter(Context context, String[] texts) {
        super(context, new ArrayList<SortModel>());
        this.texts = new ArrayList<>(Arrays.asList(texts));
        showImage = true;
        update();
    }

    public void setMaxSelectSize(int maxSelectSize) {
        this.maxSelectSize = maxSelectSize;
    }

    public void setCheckOnChangeListener(CheckOnChangeListener listener) {
        checkListener = listener;
    }

    public String getImageUrl(String text) {
        return urls.get(text);
    }

    public void addImageUrl(String text, String url) {
        urls.put(text, url);
    }

    public void addText(String text) {
        texts.add(text);
    }

    public void removeAll() {
        texts.clear();
        urls.clear();
        selected.clear();
        list = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void update() {
        ArrayList<SortModel> models = new ArrayList<>();
        for (String text : texts) {
            SortModel model = new SortModel(text);
            model.setSortLetters(parser.sortLetter(text));
            models.add(model);
        }
        Collections.sort(models, new PinyinComparator());
        list = models;
        notifyDataSetChanged();
    }

    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    String imageUrl(String name) {
        return urls.get(name);
    }

    @Override
    void onChecked(String name, boolean checked) {
        if (checkListener != null) checkListener.onCheckChange(name, checked);
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            if (parser.sortLetter(list.get(i)).charAt(0) == section) return i;
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return parser.sortLetter(list.get(position)).charAt(0);
    }

    @Override
    public Object[] getSections() {
        return SideBar.LETTERS;
    }
}
