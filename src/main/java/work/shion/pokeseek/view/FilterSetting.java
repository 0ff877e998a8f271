/*
 * Lets the user pick which pokemon ids appear on the map. A grid lists every id from 1 to
 * PokemonUtil.getSize(), each marked with its saved flag from the "filter" preferences file, which
 * is keyed by the id as a string. Tapping a cell flips one flag, and the menu buttons set every
 * listed flag at once. Typing in the search box narrows the grid through the adapter's filter.
 * Each change is applied at once, so MainActivity.filter() sees it when that screen resumes.
 */
package work.shion.pokeseek.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import work.shion.pokeseek.R;
import work.shion.pokeseek.adapter.PokemonListAdapter;
import work.shion.pokeseek.model.PokemonListItem;
import work.shion.pokeseek.task.NotificationService;
import work.shion.pokeseek.util.PokemonUtil;
import work.shion.pokeseek.util.PreferencesUtil;

public class FilterSetting extends FragmentActivity implements TextWatcher{

    /**
     * Name of the preferences file holding one shown/hidden flag per id; MainActivity reads the
     * same file in filter().
     */
    public static final String MODE = "filter";

    private SharedPreferences prefs;

    private GridView gridView;
    private PokemonListAdapter adapter;

    private FloatingActionMenu menuFab;
    private FloatingActionButton checkFab;
    private FloatingActionButton uncheckFab;

    private EditText editText;

    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_setting);
        gridView = (GridView)findViewById(R.id.pokemon_filter_list);

        // すべてのポケモンのチェックリスト作成
        List<PokemonListItem> list = new ArrayList<PokemonListItem>();
        prefs = getSharedPreferences(MODE, Context.MODE_PRIVATE);

        // Ids start at 1 and run through getSize() inclusive; an id with no saved key starts
        // unchecked because getBoolean defaults to false.
        for (int i = 1; i <= PokemonUtil.getSize(); i++) {
            PokemonListItem p = new PokemonListItem(i,prefs.getBoolean(String.valueOf(i),false));
            list.add(p);
        }
        adapter = new PokemonListAdapter(this, list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClick);
        menuFab = (FloatingActionMenu)findViewById(R.id.filter_menu);
        menuFab.setClosedOnTouchOutside(true);

        checkFab = (FloatingActionButton) findViewById(R.id.filter_check_all);
        uncheckFab = (FloatingActionButton) findViewById(R.id.filter_uncheck_all);
        checkFab.setOnClickListener(fabClick);
        uncheckFab.setOnClickListener(fabClick);

        editText = (EditText) findViewById(R.id.filter_search);
        editText.addTextChangedListener(this);

        // Google Admob
        mAdView = (AdView) findViewById(R.id.adView_filter);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Gridviewタッチ時の動作
     * ポケモンの表示・非表示
     */
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // Flips the item's flag, its cell's alpha (0.3 when hidden, 1 when shown) and its
            // saved key together, so the model, the grid and the file stay in step.
            SharedPreferences.Editor editor = prefs.edit();
            PokemonListItem item = (PokemonListItem)parent.getAdapter().getItem(position);
            if (item.isVisible()) {
                item.setVisible(false);
                view.setAlpha(0.3f);
                editor.putBoolean(String.valueOf(item.getId()),false);
                editor.apply();
            } else {
                item.setVisible(true);
                view.setAlpha(1f);
                editor.putBoolean(String.valueOf(item.getId()), true);
                editor.apply();
            }
        }
    };

    private View.OnClickListener fabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both menu buttons share this listener and are told apart by view id; the menu is
            // closed after either one.
            switch (v.getId()) {
                case R.id.filter_check_all :
                    checkAll();
                    menuFab.close(true);
                    break;
                case R.id.filter_uncheck_all :
                    uncheckAll();
                    menuFab.close(true);
                    break;
            }
        }
    };

    /**
     * Marks every item the adapter currently reports as shown, writing only the ids whose flag
     * changes, then commits them in one apply(). Clearing, re-adding and notifyDataSetChanged()
     * make the grid redraw every cell from the updated items.
     */
    private void checkAll() {
        SharedPreferences.Editor editor = prefs.edit();
        List<PokemonListItem> list = new ArrayList<PokemonListItem>();

        for (int i = 0; i < adapter.getCount(); i++) {
            PokemonListItem item = adapter.getItem(i);
            if (!item.isVisible()) {
                item.setVisible(true);
                editor.putBoolean(String.valueOf(item.getId()), true);
            }
            list.add(item);
        }
        editor.apply();
        adapter.clear();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Mirror of checkAll: with 3 of 10 items shown, only those 3 keys are written, as false.
     */
    private void uncheckAll() {
        SharedPreferences.Editor editor = prefs.edit();
        List<PokemonListItem> list = new ArrayList<PokemonListItem>();

        for (int i = 0; i < adapter.getCount(); i++) {
            PokemonListItem item = adapter.getItem(i);
            if (item.isVisible()) {
                item.setVisible(false);
                editor.putBoolean(String.valueOf(item.getId()), false);
            }
            list.add(item);
        }
        editor.apply();
        adapter.clear();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change hands the whole current text to the adapter's filter, which does the
        // matching; the other two watcher methods are empty.
        adapter.getFilter().filter(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Starts NotificationService on leaving this screen unless PreferencesUtil reports it
        // running; MainActivity stops it again in onResume.
        if (!PreferencesUtil.isServiceWorking(this)) {
            Intent intent = new Intent(this, NotificationService.class);
            startService(intent);
        }
    }

}
