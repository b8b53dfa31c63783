/*
 * Shows the agent's past deliveries as a vertical list, fetched with a POST to the delivery-report
 * endpoint that carries the stored API token and a month filter. On creation the screen asks once
 * with an empty filter. Choosing a month in the picker empties the shared model list and asks
 * again for that month. Each successful reply appends its orders to that list and binds a fresh
 * adapter over it, while a zero status shows the server's message and closes the screen.
 */
package panorama.alqassim.intshardeliveryagent;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import panorama.alqassim.intshardeliveryagent.adapters.MonthYearPickerDialog;
import panorama.alqassim.intshardeliveryagent.adapters.PrevOrdersAdapter;
import panorama.alqassim.intshardeliveryagent.models.PreviousOrdersModels;
import panorama.alqassim.intshardeliveryagent.utils.ActivityHelper;
import panorama.alqassim.intshardeliveryagent.utils.Urls;

public class PreviousOrders extends AppCompatActivity {

    private ImageView filter;
    /**
     * Suffix added to "msg" when reading server messages: "_en" when the stored language is
     * English and empty otherwise, so English reads "msg_en" and any other language reads "msg".
     */
    String lang;
    private RecyclerView previous;
    /**
     * Shared by every request and every adapter built here; replies append to it, so it is cleared
     * before a filtered request is sent.
     */
    List<PreviousOrdersModels>models;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the stored language before the layout is inflated, with "en" as the fallback
        // when nothing is stored.
        ActivityHelper.ChangeLang(PreviousOrders.this,new ActivityHelper(this).getInfo(ActivityHelper.Language,"en"));

        setContentView(R.layout.activity_previous_orders);
        if (new ActivityHelper(this).getInfo(ActivityHelper.Language,"en").equals("en")){
            lang="_en";
        }
        else {
            lang="";
        }
        filter = findViewById(R.id.filter);
        previous = findViewById(R.id.previous);
        models=new ArrayList<>();



        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              MonthYearPickerDialog pd=new MonthYearPickerDialog();
              pd.setListener(new DatePickerDialog.OnDateSetListener() {
                  @Override
                  public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                      Log.i("Date",year + " / " + month);
                      // Empties the list and tells the current adapter at once, so the
                      // RecyclerView holds no positions for removed rows while the new report
                      // loads.
                      models.clear();
                      if (previous.getAdapter() != null) previous.getAdapter().notifyDataSetChanged();
                      // Discards pooled row views left over from the previous list.
                      previous.getRecycledViewPool().clear();
                      // The filter is the year and month joined by a hyphen with no zero padding,
                      // so month 4 gives a month part of "4", not "04"; the month is passed
                      // exactly as the dialog reports it.
                      RequstPrevious(year + "-" + month);
                  }
              });
              pd.show(getSupportFragmentManager(),"MonthYearPickerDialog");
            }
        });
       // The first load sends an empty month.
       RequstPrevious("");




    }


    /**
     * Posts one report request; Volley's listener parses the reply, fills models and rebinds the
     * list. JSON parse failures and network errors are only logged, and the list stays as it was.
     */
    private void RequstPrevious(final String filter) {
        StringRequest stringRequest=new StringRequest(Request.Method.POST, Urls.DelivaryReport,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response",response);
                try {

                    // The reply nests three levels: the top-level "data" holds status and msg, its
                    // "data" holds the report, and the report's "data" holds the order array.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    int status = jsonObject.getInt("status");
                    if (status == 0) {

                        Toast.makeText(PreviousOrders.this, jsonObject.getString("msg" + lang), Toast.LENGTH_SHORT).show();
                        finish();

                    } else {

                        JSONObject report = jsonObject.getJSONObject("data");

                        JSONArray jsonArray=report.getJSONArray("data");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject order=jsonArray.getJSONObject(i);
                            // Each order becomes one model; a deliveryway of "0" maps to the
                            // single-order label and any other value to the multiple-orders label,
                            // and the third argument is a fixed literal, not a field of the reply.
                            models.add(new PreviousOrdersModels(order.getInt("id"),order.getString("address"),"كاش",order.getString("delivery_cost"),order.getString("total"),order.getString("deliveryway").equals("0") ? getString(R.string.one_order) :getString(R.string.multi_orders),order.getString("latitude"),order.getString("longitude")));

                        }
                        // A new adapter is built for each reply; its click listener is empty, so
                        // tapping a row does nothing.
                        PrevOrdersAdapter prevOrdersAdapter= new PrevOrdersAdapter(PreviousOrders.this, models, new PrevOrdersAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(PreviousOrdersModels model) {

                            }
                        });
                        previous.setAdapter(prevOrdersAdapter);
                        previous.setItemAnimator(new DefaultItemAnimator());
                        previous.setLayoutManager(new LinearLayoutManager(PreviousOrders.this,LinearLayoutManager.VERTICAL,false));
                        prevOrdersAdapter.notifyDataSetChanged();

                    }
                }
                    catch (JSONException e){
                        e.printStackTrace();

            }}
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error",error.toString());
                }
        }){
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String,String>map=new HashMap<>();
            // Read on each request; an empty token is sent when none is stored.
            map.put("api_token",new ActivityHelper(PreviousOrders.this).getInfo(ActivityHelper.ApiToken,""));
            map.put("month",filter);

            return map;
        }
    };
    // A report still pending is dropped, so its orders are not added to this one's.
    stringRequest.setTag(this);
    RequestQueue requestQueue= App.queue(this);
    requestQueue.cancelAll(this);
    requestQueue.add(stringRequest);}
}
