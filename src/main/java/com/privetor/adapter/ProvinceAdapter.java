/*
 * Lists provinces in the given order and builds a letter index from the upper-cased first
 * character of each one's getSld value. A letter is recorded with the position of its province
 * whenever it differs from the previous province's letter, so input should already be ordered by
 * that letter. getLetters and getLettersWithExtras give labels for an index bar, and getPositionOf
 * maps a label back to a list position.
 */
package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.ProvinceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvinceAdapter extends BaseAdapter {

    private ArrayList<ProvinceInfo> provinces = new ArrayList<>();
    private Map<String, Integer> letterPositions = new HashMap<>();
    private List<String> letters = new ArrayList<>();
    private Context context;

    public ProvinceAdapter(Context context, List<ProvinceInfo> provinces) {
        this.context = context;
        // An empty list leaves the adapter empty; lists of one or more are loaded.
        if (provinces.size() > 0) {
            String prevLetter = "";
            for (ProvinceInfo province : provinces) {
                // getSld must be non-empty, since charAt(0) is read; the letter is compared after
                // upper-casing, so a and A share a group.
                String letter = String.valueOf(province.getSld().toUpperCase().charAt(0));
                if (!letter.equals(prevLetter)) {
                    letters.add(letter);
                    // Stores the position of the first province with this letter; a letter that
                    // returns after another is added to letters again and its position moves to
                    // the later run.
                    letterPositions.put(letter, this.provinces.size());
                    prevLetter = letter;
                }
                this.provinces.add(province);
            }

        }
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < getCount()) {
            return provinces.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String[] getLetters() {
        return letters.toArray(new String[letterPositions.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.prov_item, parent, false);
        }
        // The prov_item layout's root must be a TextView for this cast.
        TextView textView = (TextView) view;
        if (getCount() > position) {
            textView.setText(provinces.get(position).getProvinceName());
        }
        return view;
    }

    public String[] getLettersWithExtras(String... extras) {
        // Extras come first, then letters: extras # with letters A and B give #, A, B.
        String[] letters = new String[letterPositions.size() + extras.length];
        for (int i = 0; i < letters.length; i++) {
            if (i < extras.length) {
                letters[i] = extras[i];
            } else {
                if (this.letters.size() > i - extras.length) {
                    letters[i] = this.letters.get(i - extras.length);
                }
            }
        }
        return letters;
    }

    public int getPositionOf(String letter) {
        Integer pos = letterPositions.get(letter);
        // Unknown letters, such as an extra label, map to position 0.
        return pos == null ? 0 : pos;
    }
}
