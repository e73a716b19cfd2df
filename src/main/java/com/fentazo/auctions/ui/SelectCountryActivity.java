package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentazo.auctions.bidalotcoinauction.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists the countries by name (in the device language); the one picked is returned to the caller
 * as "key_country_name" and its ISO code as "key_country_code".
 */
public class SelectCountryActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    public static final String KEY_COUNTRY_NAME = "key_country_name";
    public static final String KEY_COUNTRY_CODE = "key_country_code";

    private final List<Locale> countries = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.activity_select_country;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_country_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        for (String code : Locale.getISOCountries()) {
            countries.add(new Locale("", code));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, (a, b) -> collator.compare(a.getDisplayCountry(), b.getDisplayCountry()));
        List<String> names = new ArrayList<>();
        for (Locale country : countries) {
            names.add(country.getDisplayCountry());
        }

        ListView list = (ListView) findViewById(R.id.country_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Locale country = countries.get(position);
        Intent result = new Intent();
        result.putExtra(KEY_COUNTRY_NAME, country.getDisplayCountry());
        result.putExtra(KEY_COUNTRY_CODE, country.getCountry());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
