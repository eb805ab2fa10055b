// Stand-in for Google Play services (not on this machine): a fragment showing a plain coloured view in place of a map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private static final int MAP_BACKGROUND = 0xFFE5EBD9;

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(MAP_BACKGROUND);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void getMapAsync(OnMapReadyCallback cb) {
        // Posts onMapReady from any thread, even before onCreateView, and always with the same map
        // object built with the fragment.
        new Handler(Looper.getMainLooper()).post(() -> cb.onMapReady(map));
    }

    public GoogleMap getMap() {
        return map;
    }
}
