/*
 * Lets the user choose which pokemon ids the notification feature covers and turn the feature on
 * or off. The grid, toggles and search work like FilterSetting but write to the "notification"
 * preferences file. That file holds one boolean per id, keyed by the id as a string, plus an
 * "enable" key driven by the switch. Each change is applied at once. Leaving the screen starts
 * NotificationService if PreferencesUtil reports that it is not running.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

import work.shion.pokeseek.R;
import work.shion.pokeseek.adapter.PokemonListAdapter;
import work.shion.pokeseek.model.PokemonListItem;
import work.shion.pokeseek.task.NotificationService;
import work.shion.pokeseek.util.PokemonUtil;
import work.shion.pokeseek.util.PreferencesUtil;

public class NotificationSetting extends FragmentActivity implements TextWatcher {

    /**
     * Preferences file name, also passed to PreferencesUtil.setup by MainActivity.
     */
    public static final String MODE = "notification";

    private SharedPreferences prefs;

    private GridView gridView;
    private PokemonListAdapter adapter;

    private Switch enableSwitch;

    private FloatingActionMenu menuFab;
    private FloatingActionButton checkFab;
    private FloatingActionButton uncheckFab;

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        gridView = (GridView)findViewById(R.id.pokemon_notification_list);

        // すべてのポケモンのチェックリスト作成
        List<PokemonListItem> list = new ArrayList<PokemonListItem>();
        prefs = getSharedPreferences(MODE, Context.MODE_PRIVATE);

        // Ids run from 1 through getSize() inclusive; an id with no saved key starts unchecked.
        for (int i = 1; i <= PokemonUtil.getSize(); i++) {
            PokemonListItem p = new PokemonListItem(i, prefs.getBoolean(String.valueOf(i), false));
            list.add(p);
        }
        adapter = new PokemonListAdapter(this, list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClick);
        enableSwitch = (Switch) findViewById(R.id.notification_switch);
        // The listener is attached before switchSetup, so when switchSetup checks the switch the
        // listener fires and writes the same true value back.
        enableSwitch.setOnCheckedChangeListener(switchChange);
        switchSetup();

        menuFab = (FloatingActionMenu)findViewById(R.id.notification_menu);
        menuFab.setClosedOnTouchOutside(true);
        checkFab = (FloatingActionButton) findViewById(R.id.notification_check_all);
        uncheckFab = (FloatingActionButton) findViewById(R.id.notification_uncheck_all);
        checkFab.setOnClickListener(fabClick);
        uncheckFab.setOnClickListener(fabClick);

        editText = (EditText) findViewById(R.id.notification_search);
        editText.addTextChangedListener(this);
    }

    /**
     * Gridviewタッチ時の動作
     * ポケモンの表示・非表示
     */
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // Toggles the model flag, the cell's alpha (0.3 when off, 1 when on) and the saved key
            // together, so they stay in step.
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

    /**
     * スイッチチェンジ時の動作
     */
    private Switch.OnCheckedChangeListener switchChange = new Switch.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Every change of the switch, whether by the user or by switchSetup, writes "enable"
            // at once.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("enable", isChecked);
            editor.apply();
        }
    };

    /**
     * Makes sure "enable" exists, writing false on first run so later reads see an explicit value;
     * otherwise it sets the switch from the stored flag.
     */
    private void switchSetup() {
        if (!prefs.contains("enable")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("enable",false);
            editor.apply();
            enableSwitch.setChecked(false);
        } else {
            if (prefs.getBoolean("enable",false)) {
                enableSwitch.setChecked(true);
            } else {
                enableSwitch.setChecked(false);
            }
        }
    }

    /**
     * FABクリック時の動作
     */
    private View.OnClickListener fabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by both menu buttons, which are told apart by view id; the menu closes after
            // either one.
            switch (v.getId()) {
                case R.id.notification_check_all :
                    checkAll();
                    menuFab.close(true);
                    break;
                case R.id.notification_uncheck_all :
                    uncheckAll();
                    menuFab.close(true);
                    break;
            }
        }
    };

    /**
     * Marks every item the adapter reports as on, writes only the ids that change and commits them
     * in one apply(). The clear, addAll and notify calls then make the grid redraw from the
     * updated items.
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
     * Same as checkAll in reverse: with 4 of 10 items on, only those 4 keys are written, as false.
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
        // The full text goes to the adapter's filter on each change; the other two watcher methods
        // are empty.
        adapter.getFilter().filter(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // MainActivity stops the service in onResume, so returning there from this screen stops it
        // again.
        if (!PreferencesUtil.isServiceWorking(this)) {
            Intent intent = new Intent(this, NotificationService.class);
            startService(intent);
        }
    }
}
