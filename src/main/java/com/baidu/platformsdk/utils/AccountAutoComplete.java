/*
 * Attaches a watcher to an AutoCompleteTextView that rebuilds the drop-down after each edit. Each
 * entry is the text up to its first '@' joined with one of the fixed domains, so typing a name and
 * '@' offers the matching full addresses.
 */
package com.baidu.platformsdk.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers mail domains after the "@" of a typed account name.
 */
public class AccountAutoComplete {

    private static final String[] DOMAINS = {"qq.com", "163.com", "126.com", "sina.com", "gmail.com"};

    public static void attach(final AutoCompleteTextView input) {
        // Threshold 1 lets the list appear after a single typed character.
        input.setThreshold(1);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int at = text.indexOf('@');
                List<String> items = new ArrayList<String>();
                // at > 0 needs a name before the '@'; text that starts with '@' or has none gets
                // an empty list, which empties the drop-down.
                if (at > 0) {
                    for (String domain : DOMAINS) {
                        String item = text.substring(0, at + 1) + domain;
                        // Keeps a domain only when the suggestion extends the typed text: typing
                        // 'bob@1' keeps only domains beginning with '1', and an address typed in
                        // full is not offered again.
                        if (item.startsWith(text) && !item.equals(text)) {
                            items.add(item);
                        }
                    }
                }
                // A fresh adapter is set on every edit, so the list never holds suggestions built
                // from older text.
                input.setAdapter(new ArrayAdapter<String>(input.getContext(),
                        android.R.layout.simple_dropdown_item_1line, items));
            }
        });
    }
}
