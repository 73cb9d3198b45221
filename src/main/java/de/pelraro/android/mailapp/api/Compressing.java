package de.pelraro.android.mailapp.api;

import android.text.TextUtils;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Compressing {

    /**
     * Range bounds are inclusive and may run either way. A bound that is not an int throws
     * NumberFormatException, while a bad single value is only logged and skipped.
     */
    public static List<String> decompressUniqueIds(JsonArray array) {
        // Compressed values of uniqueIds look like this
        // [148-154,167,196,179-168]
        // We need to decompress them to a full list like that.
        // ["148","149","150","151","152","153","154","167","196","179","178","177","176","175","174","173","172","171","170","169","168"]
        // We will receive the array of compressed values from the API, so to be able to parse this array here, we have to receive it as raw string

        List<String> mails = new ArrayList<>();

        for (int i = 0; i < array.size(); i++) {    // Iterate over the array of compressed values
            String value = array.get(i).getAsString();

            if (!TextUtils.isEmpty(value)) {
                String[] split = value.split("-");   // Split id-id range on '-'

                if (split.length > 1) { // This string is a range -> decompress it and add its values to the final array
                    int from = Integer.parseInt(split[0]);
                    int to = Integer.parseInt(split[1]);

                    if (to > from) {
                        for (int a = from; a <= to; a++) {
                            mails.add(String.valueOf(a));
                        }
                    } else {
                        for (int a = from; a >= to; a--) {
                            mails.add(String.valueOf(a));
                        }
                    }
                } else {    // This string contains only a single value -> simply add it to the final array
                    try {
                        mails.add(String.valueOf(Integer.parseInt(split[0])));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return mails;
    }

    /**
     * Builds the format decompressUniqueIds reads, always ascending. Sorts the caller's list in
     * place, as strings, and every id must parse as an int or NumberFormatException is thrown.
     * Example: 148 to 154 plus 167 give "148-154,167".
     */
    public static String compressUniqueIds(List<String> ids) {

        // Compressed values of uniqueIds look like this
        // [148-154,167,196,179-168]

        Collections.sort(ids);

        List<String> outarray = new ArrayList<>();

        if (ids.size() > 2) {

            // lastID is the first id of the current run, and range is its length so far.
            String lastID = ids.get(0);
            boolean continuesRun, notLast;
            int range = 1;

            for (int i = 1; i < ids.size(); i++) {

                String id = ids.get(i);
                continuesRun = Integer.parseInt(lastID) + range == Integer.parseInt(id);
                // notLast is true while i is not the final index, so the final id always takes the
                // else branch and the open run gets written out.
                notLast = i < ids.size() - 1;

                if (continuesRun && notLast) {
                    range++;
                } else {
                    if (range == 1) {
                        outarray.add(lastID);
                        // A run of one never merges with the final id: 1,3,4 gives "1,3,4", not
                        // "1,3-4".
                        if (i == ids.size() - 1) outarray.add(id);

                    } else {
                        if (i == ids.size() - 1) {
                            if (continuesRun) {
                                outarray.add(lastID + "-" + ids.get(i));
                            } else {
                                outarray.add(lastID + "-" + ids.get(i - 1));
                                outarray.add(ids.get(i));
                            }
                        } else {
                            outarray.add(lastID + "-" + ids.get(i - 1));
                            range = 1;
                        }
                    }
                    lastID = id;
                }
            }
        }

        if (ids.size() == 2) {
            // Two ids form a range only when they differ by exactly 1: 4,5 gives "4-5", and 4,6
            // gives "4,6".
            if (Math.abs(Integer.parseInt(ids.get(0)) - Integer.parseInt(ids.get(1))) == 1) {
                outarray.add(TextUtils.join("-", ids));
            } else {
                outarray.add(TextUtils.join(",", ids));
            }
        } else if (ids.size() < 2) {
            outarray.add(TextUtils.join(",", ids));
        }

        return TextUtils.join(",", outarray);
    }
}
