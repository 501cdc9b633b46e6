/*
 * Gathers network and device details and posts them to a server through two chained asynchronous
 * Retrofit calls. kirimDataApp first fetches JSON from the IP lookup URL plus /json and fills the
 * public fields from its ip, city, region, country, loc and org keys. It adds the device name, OS
 * level, app name, version, package, godev name and UserUniqueID. It then sends them as a map
 * through ServerRequest's client and also logs them as a YandexAnalistic event. Failures at either
 * call and any parse error are reported with SendError.
 */
package com.mivifen.ads.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mivifen.ads.Analistic.YandexAnalistic;
import com.mivifen.ads.InitServer;
import com.mivifen.ads.helper.UserUniqueID;
import com.mivifen.ads.listener.apiRest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MonitorApp {
    /**
     * Used for package lookups and the unique ID inside the async callback, so it is held beyond
     * the constructor.
     */
    private Context context;

    public MonitorApp(Context con) {
        context = con;
    }

    /**
     * These are set inside the lookup callback, not at construction, and stay null until a
     * response has been parsed.
     */
    public String Ip;
    public String City;
    public String Region;
    public String Country;
    public String Location;
    public String Isp;
    public String Device;
    public String Os;
    public String AppVersion;
    public String AppName;
    public String PackageName;
    public String CompanyName;
    public String UniqueID;

    public void kirimDataApp() {
        // A separate Retrofit instance rooted at the lookup URL; the request passes the absolute
        // path of that base followed by /json.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(InitServer.getIpLookupUrl())
                .build();

        apiRest ipLookup = retrofit.create(apiRest.class);
        Call<ResponseBody> call = ipLookup.getResultAppDataAsJSON(InitServer.getIpLookupUrl() + "/json");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // response.body() is null on non-2xx responses, so string() throws there; the
                    // outer catch reports it and nothing is posted.
                    String hasil = response.body().string();

                    if (hasil != null) {

                        JSONObject datas = new JSONObject(hasil);


                        // The defaults are the literal text "null". When a key is missing from the
                        // lookup JSON, getString throws JSONException, the empty catch keeps the
                        // default, and that string is sent.
                        Ip = "null";
                        City = "null";
                        Region = "null";
                        Country = "null";
                        Location = "null";
                        Isp = "null";
                        try {
                            Ip = datas.getString("ip");
                        } catch (Exception e) {

                        }
                        try {
                            City = datas.getString("city");
                        } catch (Exception e) {

                        }

                        try {
                            Region = datas.getString("region");
                        } catch (Exception e) {

                        }
                        try {
                            Country = datas.getString("country");
                        } catch (Exception e) {

                        }
                        try {
                            Location = datas.getString("loc");
                        } catch (Exception e) {

                        }
                        try {
                            Isp = datas.getString("org");
                        } catch (Exception e) {

                        }
                        Device = getDeviceName();
                        Os = String.valueOf(Build.VERSION.SDK_INT);
                        AppVersion = getVersionName();
                        AppName = getAppName();
                        PackageName = context.getPackageName();
                        // A null godev name is sent as the text "NULL", the same marker
                        // getVersionName returns on failure.
                        if (InitServer.getGodevName() != null) {
                            CompanyName = InitServer.getGodevName();
                        } else {
                            CompanyName = "NULL";
                        }
                        UniqueID = UserUniqueID.id(context);

                        // The server-side keys differ from the field names (kota for City, negara
                        // for Country, serial for UniqueID), so renaming on either side needs the
                        // other changed too.
                        Map<String, String> params = new HashMap<>();
                        params.put("ip", Ip);
                        params.put("kota", City);
                        params.put("region", Region);
                        params.put("negara", Country);
                        params.put("device", Device);
                        params.put("os", Os);
                        params.put("app_version", AppVersion);
                        params.put("loc", Location);
                        params.put("isp", Isp);
                        params.put("serial", UniqueID);
                        params.put("name_app", AppName);
                        params.put("name_godev", CompanyName);
                        params.put("package_name", PackageName);

                        Retrofit retrofit = ServerRequest.getClient();
                        apiRest service = retrofit.create(apiRest.class);

                        YandexAnalistic.SendEvent("Monitor", params);
                        Call<ResponseBody> post = service.postDataApp(params);
                        // Fire-and-forget: a response of any status is ignored, and only transport
                        // failures reach SendError.
                        post.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                YandexAnalistic.SendError("Monitor", t);

                            }
                        });
                    }

                } catch (Exception e) {

                    YandexAnalistic.SendError("Monitor", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                YandexAnalistic.SendError("Monitor", t);
            }
        });


    }

    /**
     * Avoids repeating the maker when the model already starts with it, case-insensitively.
     * Manufacturer "motorola" with model "moto g" gives "Motorola moto g", since "moto g" does not
     * start with "motorola"; model "motorola one" gives "Motorola one".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest as is: "samsung" becomes "Samsung",
     * and null or empty gives an empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }


    /**
     * Returns "NULL" if this app's own package cannot be found, otherwise versionName, which is
     * null when the manifest sets none.
     */
    private String getVersionName() {
        String ret = "NULL";
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ret = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
