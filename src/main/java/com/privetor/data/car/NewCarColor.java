/*
 * Color entry that Gson fills from the id, name and rgb keys, with group and title set locally.
 * The same type also serves as the all-colors marker, as a group header and as a random color.
 * Header entries carry only a title and the all-colors entry only its fixed name. getRgbArray
 * turns the rgb strings into Android color ints.
 */
package com.privetor.data.car;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewCarColor {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("rgb")
    private List<String> rgb;

    /**
     * Filled by ColorOptions.compatList with the key of the list the color came from.
     */
    @Expose
    private String group;
    /**
     * Set only on group header entries made by groupColor, so a non-null title marks a header.
     */
    @Expose
    private String title;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    private List<String> getRgb() {
        return rgb;
    }

    /**
     * Returns one int per rgb string, in order. An empty or unparsable string leaves 0 at its
     * position, so the array length matches the list, and a null list gives an empty array.
     * Example: ["#FF0000", "bad"] gives [0xFFFF0000, 0].
     */
    public int[] getRgbArray() {
        List<String> rgb = getRgb();
        if (rgb == null) {
            return new int[0];
        }
        int[] colors = new int[rgb.size()];
        for (int i = 0; i < rgb.size(); i++) {
            String s = rgb.get(i);
            if (!TextUtils.isEmpty(s)) {
                try {
                    colors[i] = Color.parseColor(s);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return colors;
    }

    static NewCarColor allColor() {
        NewCarColor c = new NewCarColor();
        c.name = "全部颜色";
        return c;
    }

    /**
     * Recognizes the allColor entry by comparing the name with the same literal, so a parsed color
     * with that exact name also matches.
     */
    public boolean isAllColor(){
        return "全部颜色".equals(name);
    }

    static NewCarColor groupColor(String name) {
        NewCarColor c = new NewCarColor();
        c.setTitle(name);
        return c;
    }

    /**
     * Makes one to three random colors as #RRGGBB strings, an id from 0 to 99, and a name that
     * joins the strings with commas, such as "#0A1B2C,#FF0000".
     */
    public static NewCarColor randomColor() {
        Random random = new Random();
        NewCarColor c = new NewCarColor();
        c.id = String.valueOf(random.nextInt(100));
        int size = random.nextInt(3) + 1;
        ArrayList<String> colors = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            int r = random.nextInt(256);
            int g = random.nextInt(256);
            int b = random.nextInt(256);
            String colorStr = "#" + getHexStr(r) + getHexStr(g) + getHexStr(b);
            colors.add(colorStr);
        }
        c.rgb = colors;
        c.name = TextUtils.join(",", colors);
        return c;
    }

    /**
     * Formats a 0 to 255 component as two uppercase hex digits, padding a single digit with a
     * leading zero: 10 gives "0A" and 255 gives "FF".
     */
    private static String getHexStr(int c) {
        String cHex = Integer.toHexString(c);
        if (cHex.length() == 1) {
            cHex = "0" + cHex;
        }
        cHex = cHex.toUpperCase();
        return cHex;
    }


}
