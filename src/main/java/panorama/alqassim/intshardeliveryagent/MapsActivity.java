/*
 * Places two markers from latitude and longitude strings carried as intent extras, and the details
 * button forwards every extra unchanged to OrderDetaile. onCreate asks the map fragment for its
 * map asynchronously. onMapReady runs once the map is ready, reads both points through getPoint
 * and centres the camera on the order's point.
 */
package panorama.alqassim.intshardeliveryagent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import panorama.alqassim.intshardeliveryagent.utils.ActivityHelper;

/**
 * Shows the two points PickOrder passes (Lat/Lang and USERLat/USERLang); the button opens the
 * order's details with the same extras.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        findViewById(R.id.dtl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // putExtras copies all of this intent's extras, so OrderDetaile gets the order id,
                // both points and any other value the caller put in.
                startActivity(new Intent(MapsActivity.this, OrderDetaile.class).putExtras(getIntent()));
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng point = getPoint(ActivityHelper.Lat, ActivityHelper.Lang);
        googleMap.addMarker(new MarkerOptions().position(point).title(getString(R.string.order) + getIntent().getStringExtra(ActivityHelper.OrderId)));
        googleMap.addMarker(new MarkerOptions().position(getPoint(ActivityHelper.USERLat, ActivityHelper.USERLang)));
        // Zoom 13 is centred on the order's point alone, so the user's marker can fall outside the
        // visible area.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 13));
    }

    private LatLng getPoint(String lat, String lon) {
        return new LatLng(Double.parseDouble(getIntent().getStringExtra(lat)), Double.parseDouble(getIntent().getStringExtra(lon)));
    }
}
