/*
 * Fills four text views from the order JSON in the "data" extra, each prefixed by a label string
 * and rendered with Html.fromHtml, and moves on to PickOrder when the agent confirms.
 */
package panorama.alqassim.intshardeliveryagent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened from a push notification: shows the order in the "data" extra, a JSON string.
 */
public class RecivedOrder extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recived_order);
        try {
            // The fields are filled in order, so a missing key stops at that field and leaves the
            // rest as laid out. The exception is only printed, and the confirm button is still
            // wired below.
            JSONObject order = new JSONObject(getIntent().getStringExtra("data"));
            ((TextView) findViewById(R.id.title)).setText(Html.fromHtml(getString(R.string.order) + order.getString("id")));
            ((TextView) findViewById(R.id.address)).setText(Html.fromHtml(getString(R.string.address) + order.getString("address")));
            ((TextView) findViewById(R.id.price)).setText(Html.fromHtml(getString(R.string.total) + order.getString("total")));
            ((TextView) findViewById(R.id.delivary)).setText(Html.fromHtml(getString(R.string.cost) + order.getString("delivery_cost")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RecivedOrder.this, PickOrder.class));
                // finish keeps this screen out of the back stack once PickOrder opens.
                finish();
            }
        });
    }
}
