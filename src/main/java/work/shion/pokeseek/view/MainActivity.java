/*
 * Shows a map on which search results appear as markers, and opens the filter, notification and
 * feedback screens. A search sends the camera's centre to GetPokemons. Its callback adds a marker
 * for each new result to pokemons, keyed by getEid(), and then filter() shows or hides the markers
 * using the flags that FilterSetting saves. A one-second timer drops markers whose time has
 * passed. The camera centre is saved on stop and restored when the map is ready. onStop starts
 * NotificationService and onResume stops it.
 */
package work.shion.pokeseek.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import work.shion.pokeseek.R;
import work.shion.pokeseek.adapter.PokemonMarkerAdapter;
import work.shion.pokeseek.model.CustomDialog;
import work.shion.pokeseek.model.CustomForm;
import work.shion.pokeseek.model.PokemonMarker;
import work.shion.pokeseek.task.GetPokemons;
import work.shion.pokeseek.task.NotificationService;
import work.shion.pokeseek.util.PokemonUtil;
import work.shion.pokeseek.util.PreferencesUtil;

public class MainActivity extends Activity implements OnMapReadyCallback{

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_REQUEST_CODE = 0;
    /**
     * Connected in buildGoogleApiClient and onResume, disconnected in onStop; getLastLocation in
     * requestLocation reads through it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set only in onMapReady, which the map fragment calls after onCreate returns.
     */
    private GoogleMap mMap;
    private Location mCurrentLocation;

    /**
     * Markers found so far, keyed by getEid() so repeated search results are skipped; a concurrent
     * map lets checkTime remove entries while it iterates over values().
     */
    private ConcurrentHashMap<Long,PokemonMarker> pokemons = new ConcurrentHashMap<>();

    private Runnable timer;
    /**
     * Created with the activity on the main thread, so the timer's checks run on the UI thread and
     * may change markers.
     */
    private Handler timeHandler = new Handler();

    //初期位置を東京に
    LatLng tokyo = new LatLng(35.668689,139.697031);

    // FloatingActionButton
    FloatingActionButton searchBtn;
    FloatingActionButton filterBtn;
    FloatingActionButton locationBtn;
    FloatingActionButton notificationBtn;
    FloatingActionButton improveBtn;

    // AdView
    AdView mAdView;

    // InterstitialAd
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Googleマップのセットアップ
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        PokemonUtil.setup(this);

        // プリファレンスの初期化
        PreferencesUtil.setup(this, FilterSetting.MODE);
        PreferencesUtil.setup(this, NotificationSetting.MODE);

        // APIを使う準備
        buildGoogleApiClient();

        // ボタンセットアップ
        searchBtn = (FloatingActionButton) findViewById(R.id.search_button);
        searchBtn.setOnClickListener(searchBtnClick);
        filterBtn = (FloatingActionButton) findViewById( R.id.filter_button);
        filterBtn.setOnClickListener(filterBtnClick);
        locationBtn = (FloatingActionButton) findViewById(R.id.location_button);
        locationBtn.setOnClickListener(locationBtnClick);
        notificationBtn = (FloatingActionButton) findViewById(R.id.notification_button);
        notificationBtn.setOnClickListener(notificationBtnClick);
        improveBtn = (FloatingActionButton) findViewById(R.id.improve_button);
        improveBtn.setOnClickListener(improveBtnClick);

        // Google Admob
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        mAdView = (AdView)findViewById(R.id.adView_main);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // Loads a new ad after each close so one is ready for a later search; the first load is
        // requested just below.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * 検索ボタンクリック
     */
    private View.OnClickListener searchBtnClick = new View.OnClickListener() {
        // Searches around the camera's centre, not the device position; the results arrive through
        // searchResult.
        public void onClick(View v) {
            // 検索
            LatLng currentLocation = new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
            GetPokemons search = new GetPokemons(v.getContext());
            search.setOnCallBack(searchResult);
            search.execute(currentLocation);
        }
    };

    private View.OnClickListener filterBtnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent;
            intent = new Intent(v.getContext(), FilterSetting.class);
            // Request codes 0 and 1 are not read back; a changed filter takes effect because
            // onResume calls filter() when this screen returns.
            startActivityForResult(intent, 0);
        }
    };

    private View.OnClickListener locationBtnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            requestLocation();
        }
    };

    private View.OnClickListener notificationBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            intent = new Intent(v.getContext(), NotificationSetting.class);
            startActivityForResult(intent, 1);
        }
    };

    private View.OnClickListener improveBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomForm cf = CustomForm.newInstance();
            cf.show(getFragmentManager(),null);
        }
    };

    @Override
    public void onMapReady(GoogleMap map) {
        // Turns off indoor maps, the toolbar, the compass and the built-in location button, and
        // uses PokemonMarkerAdapter for info windows.
        mMap = map;
        mMap.setIndoorEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setInfoWindowAdapter(new PokemonMarkerAdapter(this));

        //最後の地図位置を読み出し
        SharedPreferences prefs = getSharedPreferences("location", MODE_PRIVATE);
        // Coordinates are stored as strings because SharedPreferences has no double type; both
        // keys must exist, so the "0" defaults are never used. Either branch zooms to 15.
        if (prefs.contains("latitude") && prefs.contains("longitude")) {
            LatLng latlng = new LatLng(Double.valueOf(prefs.getString("latitude", "0")),
                    Double.valueOf(prefs.getString("longitude", "0")));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15f));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tokyo, 15f));
        }
    }

    /**
     * 位置情報検索結果の処理
     */
    private GetPokemons.CallBackTask searchResult = new GetPokemons.CallBackTask() {
        @Override
        public void CallBack(List<PokemonMarker> result) {
            super.CallBack(result);
            for (PokemonMarker pokemonMarker : result) {
                // すでに検索に出てきているポケモンは無視
                if (!pokemons.containsKey(pokemonMarker.getEid())) {
                    // The marker is created before the entry is stored, so every value in pokemons
                    // has a marker for filter() and checkTime() to use. Its title is the id as
                    // text and its icon comes from PokemonUtil.getImagePath.
                    pokemonMarker.setMarker(mMap.addMarker(new MarkerOptions()
                                    .position(pokemonMarker.getLocation())
                                    .title(String.valueOf(pokemonMarker.getId()))
                                    .icon(BitmapDescriptorFactory.fromAsset(PokemonUtil.getImagePath(pokemonMarker.getId())))
                    ));
                    pokemons.put(pokemonMarker.getEid(), pokemonMarker);
                }
            }
            // 広告
            if (mInterstitialAd.isLoaded()) {
                Random rd = new Random();
                // nextInt(3) returns 0, 1 or 2, so a loaded ad is shown after about one search in
                // three.
                if (rd.nextInt(3) == 1) {
                    mInterstitialAd.show();
                }
            }
            // Runs after adding, so new markers follow the current filter at once.
            filter();
        }
    };

    /**
     * Googleマップの位置情報取得準備
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * 検出されたポケモンをフィルターに基づき表示・非表示
     */
    private void filter() {
        // A missing key reads as false, so an id never saved as shown stays hidden. Visibility is
        // changed only when it differs from the marker's current state.
        SharedPreferences prefs = getSharedPreferences(FilterSetting.MODE, MODE_PRIVATE);
        for (PokemonMarker pokemonMarker : pokemons.values()) {
            if (!prefs.getBoolean(String.valueOf(pokemonMarker.getId()), false)) {
                if (pokemonMarker.getMarker().isVisible()) {
                    pokemonMarker.getMarker().setVisible(false);
                }
            } else {
                if (!pokemonMarker.getMarker().isVisible()) {
                    pokemonMarker.getMarker().setVisible(true);
                }
            }
        }
    }

    /**
     * 位置情報を要求
     */
    private void requestLocation() {
        // パーミッション確認
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // getLastLocation can return null when no fix is known. In that case the my-location
            // layer is turned off and a dialog is shown instead of moving the camera; a successful
            // fix zooms to 16.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mCurrentLocation != null) {
                mMap.setMyLocationEnabled(true);
                LatLng location = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
            } else {
                String title = getString(R.string.location_notfind_title);
                String message = getString(R.string.location_notfind_text);
                mMap.setMyLocationEnabled(false);
                // 位置情報が取得できなかったことを通知
                CustomDialog cd = CustomDialog.newInstance(title,message);
                cd.show(getFragmentManager(), null);
            }
        } else {
            // The outcome arrives in onRequestPermissionsResult, which calls this method again if
            // the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
        }
    }

    /**
     * 広告再生準備
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Looks up by the same key as getEid(), not getId(); returns null for keys never added or
     * already expired.
     */
    public PokemonMarker getPokemonMarker(long id) {
        return pokemons.get(id);
    }

    /**
     * 検出されたポケモンの出現時間をチェック
     * 出現期限を過ぎたものは表示を消す
     */
    private void startTimer() {
        // Cancels any loop posted earlier, so repeated onResume calls leave a single loop. The
        // Runnable reposts itself every 1000 ms until onStop removes it.
        timeHandler.removeCallbacks(timer);
        timer = new Runnable() {
            @Override
            public void run() {
                checkTime();
                timeHandler.postDelayed(this, 1000);
            }
        };
        timeHandler.post(timer);
    }

    private void checkTime() {
        for (PokemonMarker pokemonMarker : pokemons.values()) {
            // A marker expires once the clock reaches its stored time; for example, a time 1000 ms
            // ahead keeps it for about one more second. It is hidden first because removing the
            // entry leaves the marker on the map.
            if (System.currentTimeMillis() - pokemonMarker.getTime() >= 0) {
                pokemonMarker.getMarker().setVisible(false);
                pokemons.remove(pokemonMarker.getEid());
            }
        }
    }

    /**
     * 位置情報のパーミッション要求結果
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        if (requestCode == LOCATION_REQUEST_CODE) {
            // An empty grantResults array means the request was cancelled; a denial does nothing
            // further.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects, reapplies the filter in case FilterSetting changed it, restarts the expiry
        // timer and stops the background service while the map is in front.
        mGoogleApiClient.connect();
        filter();
        startTimer();
        if (PreferencesUtil.isServiceWorking(this)) {
            Intent intent = new Intent(this, NotificationService.class);
            stopService(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
        timeHandler.removeCallbacks(timer);

        if (!PreferencesUtil.isServiceWorking(this)) {
            Intent intent = new Intent(this, NotificationService.class);
            startService(intent);
        }

        // 位置情報を保存
        SharedPreferences prefs = getSharedPreferences("location", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("latitude", String.valueOf(mMap.getCameraPosition().target.latitude));
        editor.putString("longitude", String.valueOf(mMap.getCameraPosition().target.longitude));
        editor.apply();
    }
}
